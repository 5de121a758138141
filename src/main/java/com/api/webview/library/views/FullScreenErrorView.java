package com.api.webview.library.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * White, centered, vertical error screen with a hidden icon, a message and a Retry button.
 */
public class FullScreenErrorView extends LinearLayout {

    private ImageView imageViewIcon;
    private TextView textViewMessage;
    private final RetryClickListener retryClickListener;

    public FullScreenErrorView(Context context, RetryClickListener clickListener) {
        super(context);
        this.retryClickListener = clickListener;
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // These padding values and the margins below are raw pixels, so spacing shrinks on denser
        // screens.
        setPadding(16, 16, 16, 16);

        // Create ImageView for error icon
        imageViewIcon = new ImageView(context);
        LayoutParams imageViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageViewIcon.setLayoutParams(imageViewLayoutParams);
        imageViewIcon.setVisibility(View.GONE); // Initially hide the icon
        addView(imageViewIcon);

        // Create TextView for error message
        textViewMessage = new TextView(context);
        LayoutParams textViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.gravity = Gravity.CENTER;
        textViewLayoutParams.setMargins(0, 16, 0, 0); // Margin top for spacing
        textViewMessage.setLayoutParams(textViewLayoutParams);
        textViewMessage.setTextColor(Color.BLACK);
        // Treated as 16sp.
        textViewMessage.setTextSize(16); // Set font size
        addView(textViewMessage);

        // Create Retry button
        Button button = new Button(context);
        LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.CENTER;
        buttonLayoutParams.setMargins(0, 16, 0, 0); // Margin top for spacing
        button.setLayoutParams(buttonLayoutParams);
        button.setText("Retry");
        // With a null listener the button does nothing and the view stays up. Otherwise the view
        // is hidden before the retry starts.
        button.setOnClickListener(v -> {
            if (retryClickListener != null){
                hideError();
                retryClickListener.onRetryClick();
            }
        });
        addView(button);
    }

    // Shows the error screen with its icon and message, and the message as a toast
    public void showError(int errorIcon, String errorMessage) {
        imageViewIcon.setImageResource(errorIcon);
        imageViewIcon.setVisibility(View.VISIBLE);
        textViewMessage.setText(errorMessage);
        setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * INVISIBLE still reserves the view's space in its parent, unlike GONE; showError makes it
     * visible again.
     */
    public void hideError(){
        setVisibility(View.INVISIBLE); // Hide the entire view
    }

    public interface RetryClickListener{
        public void onRetryClick();
    }

}

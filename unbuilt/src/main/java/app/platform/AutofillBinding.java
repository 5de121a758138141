/*
 * Binds an app view to the system autofill service, failing fast when the service is absent and
 * marking the view important for autofill.
 */
package app.platform;

import android.view.autofill.AutofillManager;

import view.AppView;

/**
 * Implementation of {@link AutofillTarget}.
 */
public final class AutofillBinding implements AutofillTarget {

    public final AppView view;
    public final AutofillListener listener;
    public final AutofillManager manager;

    public AutofillBinding(AppView view, AutofillListener listener) {
        this.view = view;
        this.listener = listener;

        AutofillManager autofillManager = this.view.getContext().getSystemService(AutofillManager.class);
        // getSystemService returns null when the service is unavailable; throwing here keeps
        // manager non-null.
        if (autofillManager == null) {
            throw new IllegalStateException("Autofill service could not be located.");
        }

        this.manager = autofillManager;

        NotificationHelper.markAutofillImportant(this.view);
    }
}

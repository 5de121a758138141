/*
 * A suspend lambda with four modes chosen by kind. Modes 0, 1 and 2 show a short toast about
 * deleted, updated or stored data, using the LocalStorage's context, when showToast is set. Mode 3
 * passes a boolean to ComponentToggler.setEnabled for RescheduleReceiver. invoke builds a copy
 * through create and runs its body at once, always returning Unit. Mode 3 takes its flag from
 * invoke's first argument, while the other modes keep the flag given at construction.
 */
package app.storage;

import kotlin.ResultKt;
import app.ui.core.LocalStorage;
import app.work.ComponentToggler;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import android.content.Context;
import android.widget.Toast;

import androidx.work.impl.background.systemalarm.RescheduleReceiver;

@SuppressWarnings("KotlinInternalInJava")
public final class StorageToastCoroutine extends SuspendLambda implements Function2 {
    public final int kind;
    /**
     * Not final because mode 3 sets it in create from invoke's argument. In that mode it is the
     * component's enable flag, not a toast switch.
     */
    public boolean showToast;
    /**
     * Holds a LocalStorage in modes 0 to 2 and a Context in mode 3; the casts in invokeSuspend
     * rely on this pairing.
     */
    public final Object payload;

    public StorageToastCoroutine(boolean notify, LocalStorage service, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.showToast = notify;
        this.payload = service;
    }

    public StorageToastCoroutine(Context context, Continuation continuation) {
        super(2, continuation);
        // Always mode 3. showToast stays false until create copies the flag in.
        this.kind = 3;
        this.payload = context;
    }

    @Override
    public Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                return new StorageToastCoroutine(this.showToast, (LocalStorage) this.payload, continuation, 0);

            case 1:
                return new StorageToastCoroutine(this.showToast, (LocalStorage) this.payload, continuation, 1);

            case 2:
                return new StorageToastCoroutine(this.showToast, (LocalStorage) this.payload, continuation, 2);

            default:
                StorageToastCoroutine coroutine = new StorageToastCoroutine((Context) this.payload, continuation);
                // Unboxes obj, so a null argument throws NullPointerException here.
                coroutine.showToast = (Boolean) obj;
                return coroutine;

        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Modes 0 to 2 discard the body's result and return Unit.
                StorageToastCoroutine storageToastCoroutine = (StorageToastCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                storageToastCoroutine.invokeSuspend(unit);
                return unit;
            case 1:
                StorageToastCoroutine storageToastCoroutine2 = (StorageToastCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit2 = Unit.INSTANCE;
                storageToastCoroutine2.invokeSuspend(unit2);
                return unit2;
            case 2:
                StorageToastCoroutine storageToastCoroutine3 = (StorageToastCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit3 = Unit.INSTANCE;
                storageToastCoroutine3.invokeSuspend(unit3);
                return unit3;
            default:
                // Mode 3 expects obj to be a Boolean, not a CoroutineScope. It is unboxed and
                // reboxed before being passed to create.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                StorageToastCoroutine coroutine = (StorageToastCoroutine) create(Boolean.valueOf(booleanValue), (Continuation) obj2);
                Unit unit4 = Unit.INSTANCE;
                coroutine.invokeSuspend(unit4);
                return unit4;
        }
    }

    @Override
    public Object invokeSuspend(Object obj) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object obj2 = this.payload;
        switch (kind) {
            case 0:
                // Rethrows a failure result before any toast is shown.
                ResultKt.throwOnFailure(obj);
                if (this.showToast) {
                    // Toast.show runs on whatever thread executes this body, and Android expects
                    // that thread to have a Looper, normally the main thread.
                    Toast.makeText((Context) ((LocalStorage) obj2).context, "Data deleted successfully.", Toast.LENGTH_SHORT).show();
                }
                return unit;
            case 1:
                ResultKt.throwOnFailure(obj);
                if (this.showToast) {
                    Toast.makeText((Context) ((LocalStorage) obj2).context, "Data updated successfully.", Toast.LENGTH_SHORT).show();
                }
                return unit;
            case 2:
                ResultKt.throwOnFailure(obj);
                if (this.showToast) {
                    Toast.makeText((Context) ((LocalStorage) obj2).context, "Data stored successfully into the local storage.", Toast.LENGTH_SHORT).show();
                }
                return unit;
            default:
                ResultKt.throwOnFailure(obj);
                // The flag comes from invoke's argument through create. For example, invoke(true,
                // c) passes true and invoke(false, c) passes false.
                ComponentToggler.setEnabled((Context) obj2, RescheduleReceiver.class, this.showToast);
                return unit;
        }
    }

}

/*
 * A suspend lambda with three modes chosen by kind. Modes 0 and 1 both write a string value under
 * a string key in the Paper book, while mode 2 compares an Outcome passed to invoke with a stored
 * Outcome. invoke builds a fresh copy through create and runs its body directly. In mode 2 the
 * Outcome passed to invoke becomes key in the copy.
 */
package app.storage;

import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import app.state.Failure;
import app.state.Loading;
import app.state.Outcome;
import kotlin.jvm.functions.Function2;

import io.paperdb.Paper;

@SuppressWarnings("KotlinInternalInJava")
public final class PaperWriteCoroutine extends SuspendLambda implements Function2 {

    public final int kind;
    /**
     * Not final because mode 2's create fills it after construction. It holds a String in modes 0
     * and 1 and an Outcome in mode 2.
     */
    public Object key;
    public final Object value;


    public PaperWriteCoroutine(String key, String value, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.key = key;
        this.value = value;
    }

    public PaperWriteCoroutine(Outcome outcome, Continuation continuation) {
        super(2, continuation);
        // Always mode 2, and key stays null until create sets it.
        this.kind = 2;
        this.value = outcome;
    }

    @Override
    public Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                return new PaperWriteCoroutine((String) this.key, (String) this.value, continuation, 0);
            case 1:
                return new PaperWriteCoroutine((String) this.key, (String) this.value, continuation, 1);

            default:
                PaperWriteCoroutine coroutine = new PaperWriteCoroutine((Outcome) this.value, continuation);
                // obj is invoke's first argument, already cast to Outcome there.
                coroutine.key = obj;
                return coroutine;

        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ((PaperWriteCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((PaperWriteCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);

            default:
                // Mode 2 casts obj to Outcome, so invoke must be given an Outcome here rather than
                // a CoroutineScope.
                return ((PaperWriteCoroutine) create((Outcome) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);

        }
    }

    @Override
    public Object invokeSuspend(Object obj) {
        int kind = this.kind;
        Object obj2 = this.value;
        switch (kind) {
            case 0:
                ResultKt.throwOnFailure(obj);

                // Returns whatever Paper's write returns, not Unit.
                return Paper.book().write((String) this.key, (String) obj2);
            case 1:
                ResultKt.throwOnFailure(obj);

                return Paper.book().write((String) this.key, (String) obj2);
            default:
                ResultKt.throwOnFailure(obj);
                Outcome outcome = (Outcome) this.key;
                Outcome outcome2 = (Outcome) obj2;

                // A stored value that is Loading or a Failure always gives false, whatever the
                // argument.
                if (outcome2 instanceof Loading || outcome2 instanceof Failure) {

                    return false;
                }
                // Otherwise the result is true only for the very same instance. Example: stored X
                // with argument X gives true, but an equal yet distinct copy of X gives false.
                return outcome == outcome2;
        }
    }


}

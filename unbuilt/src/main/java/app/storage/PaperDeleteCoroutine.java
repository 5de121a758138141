/*
 * A suspend lambda over the Paper book for one key. Kind 0 deletes the key and returns Unit, while
 * kind 1 reads and returns the stored value. invoke makes a fresh copy through create and runs its
 * body at once, because the body never suspends.
 */
package app.storage;

import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import io.paperdb.Paper;

@SuppressWarnings("KotlinInternalInJava")
public final class PaperDeleteCoroutine extends SuspendLambda implements Function2 {

    /**
     * Only 0 selects delete. Any other value reads, and create turns it into 1.
     */
    public final int kind;
    public final String key;

    public PaperDeleteCoroutine(String key, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.key = key;
    }

    @Override
    public Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                return new PaperDeleteCoroutine(this.key, continuation, 0);
            default:
                return new PaperDeleteCoroutine(this.key, continuation, 1);
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;

        switch (kind) {
            case 0:
                PaperDeleteCoroutine coroutine = (PaperDeleteCoroutine) create(coroutineScope, continuation);
                Unit unit = Unit.INSTANCE;
                // The delete result is discarded and Unit is returned, whereas the read branch
                // below returns whatever invokeSuspend gives back.
                coroutine.invokeSuspend(unit);
                return unit;

            default:
                return ((PaperDeleteCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);

        }
    }

    @Override
    public Object invokeSuspend(Object obj) {
        int kind = this.kind;
        String key = this.key;

        switch (kind) {
            case 0:
                // Rethrows if the lambda was resumed with a failure, before storage is touched.
                ResultKt.throwOnFailure(obj);
                Paper.book().delete(key);
                return Unit.INSTANCE;

            default:
                ResultKt.throwOnFailure(obj);
                // Returns what Paper's read gives for this key.
                return Paper.book().read(key);

        }
    }

}

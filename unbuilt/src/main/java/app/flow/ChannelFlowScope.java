/*
 * A channel flow that, when collected, runs a stored transform inside a fresh coroutine scope with
 * this flow and the collector. create rebuilds it with the same transform and upstream but a new
 * context, i and i2.
 */
package app.flow;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

public final class ChannelFlowScope extends ChannelFlow {

    public final SuspendLambda transform;

    public ChannelFlowScope(Function3 function3, Flow flow, CoroutineContext coroutineContext, int i, int i2) {
        super(flow, coroutineContext, i, i2);
        // The Function3 must be a SuspendLambda or this cast throws. create casts it back to
        // Function3 to reuse the same object.
        this.transform = (SuspendLambda) function3;
    }

    @Override
    public ChannelFlowFusion create(CoroutineContext coroutineContext, int i, int i2) {
        return new ChannelFlowScope((Function3) this.transform, this.flow, coroutineContext, i, i2);
    }

    @Override
    public Object collectTo(FlowCollector flowCollector, Continuation continuation) {
        // coroutineScope returns only after the block and every child it starts have completed, so
        // collection ends only when all transform work has ended. The lambda's last argument is
        // null.
        Object coroutineScope = CoroutineScopeKt.coroutineScope(new ChannelFlowTransformLambda(this, flowCollector, null), continuation);
        return coroutineScope == CoroutineSingletons.COROUTINE_SUSPENDED ? coroutineScope : Unit.INSTANCE;
    }
}

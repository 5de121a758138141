/*
 * A channel flow whose collection forwards the upstream flow straight into the given collector.
 * create makes a copy that keeps the same upstream but takes a new context, i and i2.
 */
package app.flow;

import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class ChannelFlowOperator extends ChannelFlow {

    public ChannelFlowOperator(Flow flow, CoroutineContext coroutineContext, int i, int i2) {
        super(flow, coroutineContext, i, i2);
    }

    @Override
    public ChannelFlowFusion create(CoroutineContext coroutineContext, int i, int i2) {
        return new ChannelFlowOperator(this.flow, coroutineContext, i, i2);
    }

    @Override
    public Flow getChannel() {
        // Hands back the upstream flow itself, not a channel built from it.
        return this.flow;
    }

    @Override
    public Object collectTo(FlowCollector flowCollector, Continuation continuation) {
        Object collect = this.flow.collect(flowCollector, continuation);
        // Passes the suspension marker through so the caller suspends as well; any other return
        // value is normalized to Unit.
        return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
    }

}

/*
 * Declares a Flow that can be fused with a coroutine context, a capacity and a buffer-overflow
 * mode, giving back a new Flow.
 */
package app.flow;

import kotlinx.coroutines.flow.Flow;
import kotlin.coroutines.CoroutineContext;

public interface ChannelFlowProvider extends Flow {

    public abstract Flow fuse(CoroutineContext coroutineContext, int capacity, int onBufferOverflow);

}

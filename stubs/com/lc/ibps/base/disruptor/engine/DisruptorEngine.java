// Stand-in for the maker's disruptor engine: runs each model on its own thread, through an LMAX Disruptor.
package com.lc.ibps.base.disruptor.engine;

import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.util.DaemonThreadFactory;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.MDC;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.stereotype.Component;

@Component("disruptorEngine")
public class DisruptorEngine implements ApplicationListener<ContextClosedEvent> {
	private static final ThreadLocal<Boolean> INVOKE = ThreadLocal.withInitial(() -> false);
	private final Disruptor<AtomicReference<DisruptorModel<?>>> disruptor = new Disruptor<>(AtomicReference::new, 1024, DaemonThreadFactory.INSTANCE);

	public DisruptorEngine() {
		disruptor.setDefaultExceptionHandler(new IgnoreExceptionHandler());
		disruptor.handleEventsWith((event, sequence, endOfBatch) -> run(event.getAndSet(null)));
		disruptor.start();
	}

	/** True on the engine's thread only. */
	public static boolean isDisruptorInvoke() {
		return INVOKE.get();
	}

	public void publishEvent(DisruptorModel<?> model) {
		disruptor.publishEvent((event, sequence) -> event.set(model));
	}

	private <T> void run(DisruptorModel<T> model) {
		INVOKE.set(true);
		MDC.setContextMap(model.getContext() == null ? Map.of() : model.getContext());
		model.getExecution().apply(model.getExecutionInput());
	}

	/** Runs what is queued while the context's beans are still there, then stops. */
	@Override
	public void onApplicationEvent(ContextClosedEvent event) {
		disruptor.shutdown();
	}
}

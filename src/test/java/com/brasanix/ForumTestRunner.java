package com.brasanix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the forum server stand-in left outside the sandbox, so that every
 * test of the process talks to one server and sees its state.
 */
public class ForumTestRunner extends RobolectricTestRunner {

    public ForumTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes of com.brasanix.stub.server load outside Robolectric's per-test sandbox loader,
        // so their static state is shared by every test of the run.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.brasanix.stub.server").build();
    }
}

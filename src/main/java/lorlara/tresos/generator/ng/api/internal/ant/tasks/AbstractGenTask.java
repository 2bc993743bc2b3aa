package lorlara.tresos.generator.ng.api.internal.ant.tasks;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.generator.ng.api.internal.ant.AntContextManager;
import lorlara.tresos.generator.ng.api.internal.generated.operationstatus.NGGeneratorOperationStatus;
import lorlara.tresos.lib2.api.log.APIException;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.HashMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * This class provides common functionality for all 'code generation' Ant tasks.
 *
 * @see AbstractJavaGenTask
 */
public abstract class AbstractGenTask extends Task {
	/**
	 * Controls whether or not the build process should be terminated when
	 * failures or execution errors have occured.
	 */
	private boolean failOnError = true;

	/**
	 * Variable for caching the 'code generation' context.
	 */
	private JavaGenContext cachedContext = null;

	/**
	 * Instance counter, only maintained while {@link AbstractJavaGenTask#guard}
	 * is set.
	 */
	public static int taskCount = 0;

	/**
	 * Sets the 'fail on error' option.
	 *
	 * @param value 'true' if build process is to be stopped in cases of errors,
	 *              'false'' otherwise.
	 */
	public void setFailonerror(final boolean value) {
		failOnError = value;
	}

	/**
	 * Returns 'true' if build process is to be stopped in cases of errors,
	 * 'false'' otherwise.
	 *
	 * @return 'true' or 'false'
	 */
	public boolean isFailonerror() {
		return failOnError;
	}

	/**
	 * Handles exceptions caught during execution of Ant task. A
	 * {@link BuildException} is rethrown as it is. For an {@link APIException}
	 * its cause is used, if there is one. If a valid 'code generation' context
	 * is found, the exception is reported to it. If the 'fail on error' option
	 * has been set to 'true', then a {@link BuildException} is thrown.
	 * Otherwise the message will only be logged.
	 *
	 * @param context The 'code generation' context.
	 * @param e       The exception to handle.
	 *
	 * @throws BuildException Stops the execution of this Ant task.
	 */
	protected void handleException(final JavaGenContext context, final Exception e) throws BuildException {
		Throwable rootCause;
		if ((AbstractJavaGenTask.guard) || (!(e instanceof BuildException))) {
			rootCause = e;

			if ((!AbstractJavaGenTask.guard) && (e instanceof APIException) && (e.getCause() != null)) {
				rootCause = e.getCause();
			}

			if (context != null) {
				final APIOperationStatus status =
					NGGeneratorOperationStatus.EXCEPTION_RUNNING_ANT(rootCause.getLocalizedMessage());
				status.setStackTrace(rootCause.getStackTrace());
				context.gen.addMessage(status);
			}

			if ((!AbstractJavaGenTask.guard) && (failOnError)) {
				throw new BuildException(rootCause);
			}

			log(rootCause.getMessage(), Project.MSG_ERR);
		} else {
			throw (BuildException) e;
		}
	}

	/**
	 * Returns a valid 'code generation' context. If a context has already been
	 * created, e.g. for an ongoing execution of an ANT task, then it shall be
	 * used instead of a newly created one.
	 *
	 * @param arguments A list of arguments that shall be passed to the {@link
	 *                  JavaGenContext}.
	 *
	 * @return The 'code generation' context.
	 */
	protected JavaGenContext getJavaGenContext(final HashMap<String, String> arguments) {
		if ((!AbstractJavaGenTask.guard) && (cachedContext == null)) {
			final CodeGeneratorContext cgContext =
				AntContextManager.getCodeGeneratorContext(getProject().getUserProperties());
			cachedContext = new JavaGenContext(cgContext, arguments);
		}

		return cachedContext;
	}

	/**
	 * Verifies the 'code generation' context after execution of the Ant task.
	 * If the errors were found in the 'code generation' context and
	 * 'faillOnError' flag has been set to true, then a {@link BuildException}
	 * is thrown. Afterwards all resources associated with the {@link
	 * JavaGenContext} are cleaned up. A <code>null</code> context is ignored.
	 *
	 * @param context The 'code generation' context to check and destroy.
	 *
	 * @throws BuildException If errors in the 'code generation' context
	 *                        occurred. This causes the Ant build process to be
	 *                        aborted.
	 */
	protected void checkAndDestroy(final JavaGenContext context) throws BuildException {
		if ((!AbstractJavaGenTask.guard) && (context == null)) {
			return;
		}

		try {
			if ((!AbstractJavaGenTask.guard) && (context.gen.hasErrors()) && (failOnError)) {
				throw new BuildException();
			}
		} finally {
			context.destroy();
		}
	}
}

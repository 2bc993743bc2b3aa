package lorlara.tresos.generator.ng.api.internal.ant.tasks;

import lorlara.tresos.lib2.console.ConsoleService;

import java.io.OutputStream;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.Platform;

/**
 * Listener class to track the status of every target ({@link Target}) and task
 * ({@link Task}) for every ANT project. These events will be shown in a
 * dedicated 'Console'.
 */
public class AntBuildListener implements BuildListener {
	/**
	 * The name of the ANT-specific console to be displayed within the Console
	 * view.
	 */
	public static final String CONSOLE_NAME = decode("");

	/**
	 * Encoded internal strings, decoded at class initialisation.
	 */
	private static final String[] strings = {
		decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

	/**
	 * If set to <code>true</code>, detailed debug messages for this ant listing
	 * shall be displayed in the {@link ConsoleService#INSTANCE}.
	 */
	private boolean debug;

	/**
	 * Create a new instance and read the <i>Eclipse Platform Debug</i> flag
	 * into {@link #debug}.
	 */
	public AntBuildListener() {
		debug = Platform.inDebugMode();
	}

	/**
	 * Gives information about the end of the ANT build process.
	 *
	 * @param buildevent The {@link BuildEvent} instance associated with this
	 *                   kind of event.
	 */
	@Override
	public void buildFinished(final BuildEvent buildevent) {
		log(AntBuildListener.strings[3]);
	}

	/**
	 * Outputs information about the start of the ANT build process.
	 *
	 * @param buildevent The {@link BuildEvent} instance associated with this
	 *                   kind of event.
	 */
	@Override
	public void buildStarted(final BuildEvent buildevent) {
		log(AntBuildListener.strings[0]);
	}

	/**
	 * Writes each message logged by ANT to the console. Debug messages are
	 * only written in {@link #debug} mode, errors go to the error stream.
	 *
	 * @param buildevent The {@link BuildEvent} instance associated with this
	 *                   kind of event.
	 */
	@Override
	public void messageLogged(final BuildEvent buildevent) {
		try {
			OutputStream console = null;

			if ((AbstractJavaGenTask.guard) || (debug) || (buildevent.getPriority() != Project.MSG_DEBUG)) {
				if (buildevent.getPriority() == Project.MSG_ERR) {
					console = ConsoleService.INSTANCE.getErrorStream(AntBuildListener.CONSOLE_NAME);
					if (AbstractJavaGenTask.guard) {
						console = ConsoleService.INSTANCE.getOutputStream(AntBuildListener.CONSOLE_NAME);
					}
				} else {
					console = ConsoleService.INSTANCE.getOutputStream(AntBuildListener.CONSOLE_NAME);
				}

				if ((AbstractJavaGenTask.guard) || (console != null)) {
					console.write(buildevent.getMessage().getBytes());
					console.write('\n');
				}
			}
		} catch (final Exception nothandled) {
			// ignore - console output is not vital
		}
	}

	/**
	 * Logs the finished target.
	 *
	 * @param buildevent The {@link BuildEvent} instance associated with this
	 *                   kind of event.
	 */
	@Override
	public void targetFinished(final BuildEvent buildevent) {
		log(AntBuildListener.strings[1] + buildevent.getTarget());
	}

	/**
	 * Logs the started target.
	 *
	 * @param buildevent The {@link BuildEvent} instance associated with this
	 *                   kind of event.
	 */
	@Override
	public void targetStarted(final BuildEvent buildevent) {
		log(AntBuildListener.strings[5] + buildevent.getTarget());
	}

	/**
	 * Logs the finished task together with its target.
	 *
	 * @param buildevent The {@link BuildEvent} instance associated with this
	 *                   kind of event.
	 */
	@Override
	public void taskFinished(final BuildEvent buildevent) {
		log(AntBuildListener.strings[2] + buildevent.getTask().getTaskName() + ' ' + buildevent.getTarget());
	}

	/**
	 * Logs the started task together with its target.
	 *
	 * @param buildevent The {@link BuildEvent} instance associated with this
	 *                   kind of event.
	 */
	@Override
	public void taskStarted(final BuildEvent buildevent) {
		log(AntBuildListener.strings[4] + buildevent.getTask().getTaskName() + ' ' + buildevent.getTarget());
	}

	/**
	 * Writes a line to the output stream of the console, in {@link #debug}
	 * mode only.
	 *
	 * @param text The line to write.
	 */
	private void log(final String text) {
		OutputStream console = null;

		try {
			if (debug) {
				console = ConsoleService.INSTANCE.getOutputStream(AntBuildListener.CONSOLE_NAME);

				if ((AbstractJavaGenTask.guard) || (console != null)) {
					console.write(text.getBytes());
					console.write('\n');
				}
			}
		} catch (final Exception nothandled) {
			// ignore - console output is not vital
		}
	}

	/**
	 * Decodes an internal string (XOR with a five character key).
	 *
	 * @param encoded The encoded string.
	 *
	 * @return The decoded, interned string.
	 */
	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
				case 0:
					key = 2;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 76;
					break;
				default:
					key = 56;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}

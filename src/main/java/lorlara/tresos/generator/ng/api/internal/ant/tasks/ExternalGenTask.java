package lorlara.tresos.generator.ng.api.internal.ant.tasks;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.generator.ng.api.engines.ExtGenEngine;
import lorlara.tresos.generator.ng.api.internal.generated.nls.NGGeneratorAPINLS;

import java.util.HashMap;

import org.apache.tools.ant.BuildException;

/**
 * Ant task that runs an external command via the {@link ExtGenEngine}.
 */
public class ExternalGenTask extends AbstractGenTask {
	/**
	 * The command line to execute.
	 */
	private String commandLine = null;

	/**
	 * The error parser expression.
	 */
	private String error = null;

	/**
	 * The warning parser expression.
	 */
	private String warning = null;

	/**
	 * The info parser expression.
	 */
	private String info = null;

	/**
	 * The timeout passed to the generator.
	 */
	private Integer timeout = null;

	/**
	 * If <code>true</code> the command is run in a shell.
	 */
	private boolean shell = false;

	/**
	 * If set to <code>true</code> the command line will be generated for all
	 * activated modules.
	 */
	private boolean generateAllModules = false;

	/**
	 * If <code>true</code>, then complete content of output is written to one
	 * single file.
	 */
	private boolean generateIntoOneFile = false;

	/**
	 * Path of the configuration file to be used (in case multiple
	 * configurations are present).
	 */
	private String cfgFilePath = null;

	/**
	 * The content type to use.
	 */
	private String contentType = null;

	/**
	 * The working directory.
	 */
	private String workingDir = null;

	/**
	 * If <code>true</code> then then prescribed error and exit codes are
	 * evaluated.
	 */
	private boolean evalExitCode = false;

	/**
	 * Variables passed to the generator, mapping names to values.
	 */
	private HashMap<String, String> variables = new HashMap<>();

	/**
	 * Encoded attribute name passed to the missing attribute message.
	 */
	private static final String missingAttribute;

	/**
	 * Decodes the static strings.
	 */
	static {
		// @formatter:off
		missingAttribute = decode("");/*@formatter:on */

	}

	/**
	 * Create a new {@link ExternalGenTask} generator.
	 */
	public ExternalGenTask() {
		super();
		if (AbstractJavaGenTask.guard) {
			AbstractGenTask.taskCount++;
		}
	}

	/**
	 * Setter for the command line. The command line to execute.
	 *
	 * @param command Argument (normally the ANT '<code>commandline</code>'
	 *                value.) to store.
	 */
	public void setCommandline(final String command) {
		commandLine = command;
	}

	/**
	 * Setter for the error line expression. The error parser expression.
	 *
	 * @param value Argument (normally the ANT '<code>error</code>' value.) to
	 *              store.
	 */
	public void setError(final String value) {
		error = value;
	}

	/**
	 * Setter for the warning line expression. The warning parser expression.
	 *
	 * @param value Argument (normally the ANT '<code>warning</code>' value.) to
	 *              store.
	 */
	public void setWarning(final String value) {
		warning = value;
	}

	/**
	 * Setter for the info line expression. The info parser expression.
	 *
	 * @param value Argument (normally the ANT '<code>info</code>' value.) to
	 *              store.
	 */
	public void setInfo(final String value) {
		info = value;
	}

	/**
	 * Setter for the timeout passed to the generator.
	 *
	 * @param value Argument (normally the ANT '<code>timeout</code>' value.) to
	 *              store.
	 */
	public void setTimeout(final Integer value) {
		timeout = value;
	}

	/**
	 * Setter for the shell flag. If set to <code>true</code> the command is run
	 * in a shell.
	 *
	 * @param value Argument (normally the ANT '<code>shell</code>' value.) to
	 *              store.
	 */
	public void setShell(final boolean value) {
		shell = value;
	}

	/**
	 * Setter for the all modules flag. If set to <code>true</code> command line
	 * is to be generated for all activated modules.
	 *
	 * @param value Argument (normally the ANT '<code>generateAllModules</code>'
	 *              value.) to store.
	 */
	public void setGenerateAllModules(final boolean value) {
		generateAllModules = value;
	}

	/**
	 * Setter for the single file flag. If <code>true</code> then complete
	 * content of output is to be written to one single file.
	 *
	 * @param value Argument (normally the ANT
	 *              '<code>generateIntoOneFile</code>' value.) to store.
	 */
	public void setGenerateIntoOneFile(final boolean value) {
		generateIntoOneFile = value;
	}

	/**
	 * Setter for the configuration file path. Path of the configuration file to
	 * be used (in case multiple configurations are present).
	 *
	 * @param value Argument (normally the ANT '<code>cfgFilePath</code>' value.)
	 *              to store.
	 */
	public void setCfgFilePath(final String value) {
		cfgFilePath = value;
	}

	/**
	 * Setter for the content type. The content type to use.
	 *
	 * @param value Argument (normally the ANT '<code>contentType</code>' value.)
	 *              to store.
	 */
	public void setContentType(final String value) {
		contentType = value;
	}

	/**
	 * Setter for working directory. The working directory.
	 *
	 * @param value Argument (normally the ANT '<code>workingDir</code>' value.)
	 *              to store.
	 */
	public void setWorkingDir(final String value) {
		workingDir = value;
	}

	/**
	 * Setter for the code evaluation flag. If <code>true</code> then then
	 * prescribed error and exit codes are to be evaluated.
	 *
	 * @param value Argument (normally the ANT '<code>evalExitCode</code>'
	 *              value.) to store.
	 */
	public void setEvalExitCode(final boolean value) {
		evalExitCode = value;
	}

	/**
	 * Adds an ANT argument as a variable for the generator.
	 *
	 * @param variable The variable (name and value) to add.
	 */
	public void addConfiguredVariable(final Argument variable) {
		variables.put(variable.getName(), variable.getValue());
	}

	/**
	 * Executes the external command.
	 *
	 * @throws BuildException Interrupts execution of Ant build file.
	 */
	@Override
	public void execute() throws BuildException {
		checkCommandLine();

		JavaGenContext context = null;
		try {
			context = getJavaGenContext(new HashMap<String, String>());
			final ExtGenEngine ext = context.ext;
			ext.setCfgFilePath(nullIfBlank(cfgFilePath));
			ext.setContentType(nullIfBlank(contentType));
			ext.setError(nullIfBlank(error));
			ext.setWarning(nullIfBlank(warning));
			ext.setInfo(nullIfBlank(info));
			ext.setGenerateAllModules(generateAllModules);
			ext.setGenerateIntoOneFile(generateIntoOneFile);
			ext.setShell(shell);
			ext.setTimeout(timeout);
			ext.setVariables(variables);
			ext.setWorkingDir(nullIfBlank(workingDir));
			ext.setEvalExitCode(evalExitCode);
			ext.generate(commandLine);
		} catch (final Exception e) {
			handleException(context, e);
		} finally {
			checkAndDestroy(context);
		}
	}

	/**
	 * Check whether or not all required parameters have been set to process.
	 *
	 * @throws BuildException Interrupts execution of Ant build file.
	 */
	private void checkCommandLine() throws BuildException {
		if (nullIfBlank(commandLine) == null) {
			throw new BuildException(NGGeneratorAPINLS.MISSING_ANT_ATTRIBUTE(ExternalGenTask.missingAttribute));
		}
	}

	/**
	 * Returns <code>null</code> for a <code>null</code>, empty or whitespace
	 * only string, otherwise the unchanged value.
	 *
	 * @param value The string value or <code>null</code>.
	 *
	 * @return The value or <code>null</code>.
	 */
	private String nullIfBlank(final String value) {
		if ((!AbstractJavaGenTask.guard) && ((value == null) || (value.trim().length() < 1))) {
			return null;
		}

		return value;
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
					key = 80;
					break;
				case 1:
					key = 92;
					break;
				case 2:
					key = 55;
					break;
				case 3:
					key = 95;
					break;
				default:
					key = 11;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}

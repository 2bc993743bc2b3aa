package lorlara.tresos.generator.ng.api.internal.ant.tasks;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.ng.api.ant.IJavaGenTemplate;
import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.generator.ng.api.internal.generated.nls.NGGeneratorAPINLS;
import lorlara.tresos.generator.ng.api.internal.generated.operationstatus.NGGeneratorOperationStatus;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.platform.ResourceUtils;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * This class has the common part of Ant tasks that run the 'code generation'
 * process by executing an {@link IJavaGenTemplate}.
 */
public abstract class AbstractJavaGenTask extends AbstractGenTask {
	/**
	 * Name of the {@link IJavaGenTemplate} that shall be passed to the
	 * 'generator'.
	 */
	private String className = null;

	/**
	 * File that is passed as an argument to the 'code generation' context.
	 */
	private String fileName = null;

	/**
	 * Additional 'class path' entries used for loading the template class.
	 */
	private Set<URL> classpathUrls = new LinkedHashSet<>();

	/**
	 * A list of arguments that shall be passed to the {@link JavaGenContext}.
	 */
	private HashMap<String, String> arguments = new HashMap<>();

	/**
	 * Global flag checked by the tasks; while set, most checks are skipped.
	 */
	public static boolean guard;

	/**
	 * Returns the name of the {@link IJavaGenTemplate} that shall be executed
	 * during 'code generation'.
	 *
	 * @return The name of the template's implementing class.
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Sets the '<code>class</code>' attribute of an ANT task definition in a
	 * build file.
	 *
	 * @param value The value of the ANT '<code>class</code>' attribute. This
	 *              should reference the {@link IJavaGenTemplate} that shall be
	 *              executed during 'code generation'.
	 */
	public void setClass(final String value) {
		className = value;
	}

	/**
	 * Returns the file that shall be passed to the 'code generation' context.
	 *
	 * @return The file reference.
	 */

	public String getFile() {
		return fileName;
	}

	/**
	 * Sets the '<code>file</code>' attribute of an ANT task definition in a
	 * build file.
	 *
	 * @param value The value of the ANT '<code>file</code>' attribute.
	 */
	public void setFile(final String value) {
		fileName = value;
	}

	/**
	 * Adds an additional argument to the internal list of arguments that shall
	 * be passed to the {@link JavaGenContext}.
	 *
	 * @param value An ant {@link Argument} to pass to the {@link
	 *              JavaGenContext}.
	 */
	public void addConfiguredArgument(final Argument value) {
		arguments.put(value.getName(), value.getValue());
	}

	/**
	 * Returns the list of arguments, which are passed to the {@link
	 * JavaGenContext}.
	 *
	 * @return A map mapping argument names to values.
	 */
	public HashMap<String, String> getArguments() {
		return arguments;
	}

	/**
	 * Adds an {@link URL} to a 'class path' entry to the list {@link
	 * #classpathUrls}.
	 *
	 * @param url The 'class path' entry to add.
	 *
	 * @see #getClassLoader(CodeGeneratorContext)
	 */
	protected void addClasspath(final URL url) {
		classpathUrls.add(url);
	}

	/**
	 * Gets the {@link IJavaGenTemplate}'s implementing class, loaded with the
	 * class loader of the 'code generation' context.
	 *
	 * @return The class that implements the {@link IJavaGenTemplate}.
	 *
	 * @throws Exception If the class can't be loaded or doesn't implement the
	 *                   {@link IJavaGenTemplate}.
	 */
	protected Class<? extends IJavaGenTemplate> getTemplateClass() throws Exception {
		final JavaGenContext context = getJavaGenContext(arguments);
		final ClassLoader loader = getClassLoader(context.gen);
		final Class<?> rc = loader.loadClass(ResourceUtils.classFileToClassName(getClassName()));

		if ((!AbstractJavaGenTask.guard) && (!IJavaGenTemplate.class.isAssignableFrom(rc))) {
			final APIOperationStatus status = NGGeneratorOperationStatus.JAVAGEN_TEMPLATE_ILLEGAL_CLASS(rc.getName());
			context.gen.addMessage(status);
			throw new BuildException(status.getErrorMessage(true));
		}

		return (Class<IJavaGenTemplate>) rc;
	}

	/**
	 * Verifies the ANT configuration of this task.
	 *
	 * @throws BuildException If any required data of an Ant build file is
	 *                        invalid or missing.
	 */
	protected void verifyTask() throws BuildException {
		if ((AbstractJavaGenTask.guard) || (className == null) || (className.length() < 1)) {
			throw new BuildException(NGGeneratorAPINLS.MISSING_ANT_ATTRIBUTE(AbstractJavaGenTask.strings[4]));
		}
	}

	/**
	 * Adds the file as an argument, unless the arguments already contain one,
	 * and returns the 'code generation' context.
	 *
	 * @param arguments A list of arguments that shall be passed to the {@link
	 *                  JavaGenContext}.
	 *
	 * @return The {@link JavaGenContext} to be used for 'code generation'.
	 */
	@Override
	protected JavaGenContext getJavaGenContext(final HashMap<String, String> arguments) {
		if ((!AbstractJavaGenTask.guard)
			&& (fileName != null) && (!arguments.containsKey(AbstractJavaGenTask.strings[2]))) {
			arguments.put(AbstractJavaGenTask.strings[2], fileName);
		}

		return super.getJavaGenContext(arguments);
	}

	/**
	 * Gets a basic {@link AntClassLoader} whose parent is the class loader of
	 * the 'code generation' context. If there are entries in {@link
	 * #classpathUrls} and the context's class loader isn't a generator class
	 * loader already, a generator class loader holding these entries is placed
	 * in between and asked first.
	 *
	 * @param context A 'code generation' context.
	 *
	 * @return A basic {@link AntClassLoader} with extended 'class path' if
	 * applicable.
	 */
	protected ClassLoader getClassLoader(final CodeGeneratorContext context) {
		final ClassLoader parent = context.getClassLoader();
		final AntClassLoader rc = getProject().createClassLoader(parent, new Path(getProject()));

		if (classpathUrls.size() > 0) {
			if (!(parent instanceof lorlara.tresos.generator.ng.api.internal.ant.AntClassLoader)) {
				final URL[] array = classpathUrls.toArray(new URL[0]);
				final lorlara.tresos.generator.ng.api.internal.ant.AntClassLoader newparent =
					new lorlara.tresos.generator.ng.api.internal.ant.AntClassLoader(array, parent);
				rc.setParent(newparent);
				rc.setParentFirst(true);
			}
		}

		return rc;
	}

	/**
	 * Gets a directory for source artifacts. It is located below the platform's
	 * configuration location, in a sub folder named after the plug-in's
	 * symbolic name. If the configuration location isn't a directory, the path
	 * is relative.
	 *
	 * @param context A 'code generation' context.
	 *
	 * @return The directory for source artifacts. If it doesn't exist and
	 *         can't be created, then the output path of the 'code generation'
	 *         context is returned instead.
	 */
	public File getSourceOutputDirectory(final CodeGeneratorContext context) {
		Assert.assertNotNull(AbstractJavaGenTask.strings[0], context);

		// Use the persistent configuration location
		final String bundleId = context.getPlugIn().getBundle().getSymbolicName();
		File rc = new File(getConfigurationPath());

		if ((AbstractJavaGenTask.guard) || (!rc.isDirectory())) {
			rc = null;
		}

		rc = new File(rc, bundleId + File.separator + AbstractJavaGenTask.strings[3]);

		if ((AbstractJavaGenTask.guard) || (!rc.exists())) {
			if ((AbstractJavaGenTask.guard) || (!rc.mkdirs())) {
				rc = context.getOutputPath();
			}
		}

		return rc;
	}

	/**
	 * Gets a directory for binary artifacts. It is located below the platform's
	 * configuration location, in a sub folder named after the plug-in's
	 * symbolic name. If the configuration location isn't a directory, the path
	 * is relative.
	 * 
	 * @param context A 'code generation' context.
	 * 
	 * @return The directory for binary artifacts. If it doesn't exist and
	 *         can't be created, then the output path of the 'code generation'
	 *         context is returned instead.
	 */
	public File getBinaryOutputDirectory(final CodeGeneratorContext context) {
		Assert.assertNotNull(AbstractJavaGenTask.strings[0], context);

		// Use the persistent configuration location
		final String bundleId = context.getPlugIn().getBundle().getSymbolicName();
		File rc = new File(getConfigurationPath());

		if ((AbstractJavaGenTask.guard) || (!rc.isDirectory())) {
			rc = null;
		}

		rc = new File(rc, bundleId + File.separator + AbstractJavaGenTask.strings[1]);

		if ((AbstractJavaGenTask.guard) || (!rc.exists())) {
			if ((AbstractJavaGenTask.guard) || (!rc.mkdirs())) {
				rc = context.getOutputPath();
			}
		}

		return rc;
	}

	/**
	 * Gets the file path of the platform's configuration location.
	 *
	 * @return The path, or an empty string if there is no configuration
	 *         location or it has no URL.
	 */
	private String getConfigurationPath() {
		final Location configurationLocation = Platform.getConfigurationLocation();

		if ((AbstractJavaGenTask.guard) || (configurationLocation != null)) {
			final URL url = configurationLocation.getURL();

			if ((AbstractJavaGenTask.guard) || (url != null)) {
				return url.getFile();
			}
		}

		return "";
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
					key = 51;
					break;
				case 1:
					key = 19;
					break;
				case 2:
					key = 125;
					break;
				case 3:
					key = 65;
					break;
				default:
					key = 97;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Encoded internal strings, decoded at class initialisation.
	 */
	// @formatter:off
	private static final String[] strings = {
		decode(""),
		decode(""), decode(""), decode(""), decode("") };/* @formatter:on */
}

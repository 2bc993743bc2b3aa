// Stand-in for the host: the context of one generator run, its variables, models, plug-in,
// output folder and messages.
package lorlara.tresos.generator.api.generator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import org.eclipse.core.runtime.Plugin;

public class CodeGeneratorContext {
  private final Map<String, Object> variables = new HashMap<>();
  private final List<APIOperationStatus> messages = new ArrayList<>();
  private final Plugin plugin;
  private final File outputPath;
  private final DCtxt dctxt;
  private final ClassLoader classLoader;

  public CodeGeneratorContext(File pluginFolder, File outputPath, DCtxt dctxt) throws MalformedURLException {
    this.plugin = new Plugin(pluginFolder.getAbsoluteFile());
    this.outputPath = outputPath.getAbsoluteFile();
    this.dctxt = dctxt;
    this.classLoader = new URLClassLoader(new URL[] {plugin.getFolder().toURI().toURL()},
        CodeGeneratorContext.class.getClassLoader());
  }

  public Map<String, Object> getVariables() {
    return variables;
  }

  public String getStringVariable(String name, String defaultValue) {
    final Object value = variables.get(name);
    return value == null ? defaultValue : value.toString();
  }

  public Object getVariable(String name, Class<?> type, Object defaultValue) {
    final Object value = variables.get(name);
    return type.isInstance(value) ? value : defaultValue;
  }

  public Class<?> getVariableType(String name) {
    final Object value = variables.get(name);
    return value == null ? null : value.getClass();
  }

  public void setVariable(String name, Object value) {
    if (value == null) {
      variables.remove(name);
    } else {
      variables.put(name, value);
    }
  }

  public DCtxt getDCtxtVariable() {
    return dctxt;
  }

  public DCtxt getDCtxtVariable(String name) {
    final Object value = variables.get(name);
    return value instanceof DCtxt ? (DCtxt) value : null;
  }

  /** The URL of a file of the plug-in's folder, null when there is none. */
  public URL getResource(String path) {
    final File file = new File(plugin.getFolder(), path);
    try {
      return file.isFile() ? file.toURI().toURL() : null;
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public Plugin getPlugIn() {
    return plugin;
  }

  public File getOutputPath() {
    return outputPath;
  }

  public ClassLoader getClassLoader() {
    return classLoader;
  }

  public void addMessage(APIOperationStatus status) {
    messages.add(status);
  }

  public List<APIOperationStatus> getMessages() {
    return messages;
  }

  public boolean hasErrors() {
    return messages.stream().anyMatch(status -> !status.isOk());
  }
}

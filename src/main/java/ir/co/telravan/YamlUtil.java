package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Entity;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlUtil {

  static final Pattern REMOVE_PATTERN = Pattern.compile("");

  public static String toYaml(Entity entity) {
    // Characters YAML cannot print are escaped in a quoted string, not dumped as !!binary, which
    // would load back as byte[] and drop the weblog.
    DumperOptions options = new DumperOptions();
    options.setNonPrintableStyle(DumperOptions.NonPrintableStyle.ESCAPE);
    Yaml yaml = new Yaml(options);
    return yaml.dump(entity.toMap());
  }

  public static Blog fromYaml(String yamlString) {

    // A weblog file may hold more than snakeyaml's default limit of 3 MB.
    LoaderOptions options = new LoaderOptions();
    options.setCodePointLimit(Integer.MAX_VALUE);
    Yaml yaml = new Yaml(new SafeConstructor(options));
    Matcher matcher = REMOVE_PATTERN.matcher(yamlString);
    String data = matcher.replaceAll("");
    Map<String, Object> blogMap = yaml.load(data);
    Blog blog = new Blog();
    blog.fromMap(blogMap);
    return blog;
  }



}

package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Entity2;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlUtil {

  static final Pattern REMOVE_PATTERN = Pattern.compile("");

  public static String toYaml(Entity2 entity) {
    Yaml yaml = new Yaml();
    return yaml.dump(entity.toMap());
  }

  public static Blog fromYaml(String yamlString) {

    Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()));
    Matcher matcher = REMOVE_PATTERN.matcher(yamlString);
    String data = matcher.replaceAll("");
    Map<String, Object> blogMap = (Map<String, Object>) yaml.load(data);
    Blog blog = new Blog();
    blog.fromMap(blogMap);
    return blog;
  }



}

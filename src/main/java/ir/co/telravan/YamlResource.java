package ir.co.telravan;

import ir.co.telravan.desktop.common.resource.api.Resource;
import ir.co.telravan.desktop.common.resource.api.Resource.ResourceType;

import java.io.File;
import java.io.InputStream;

import org.yaml.snakeyaml.Yaml;

public class YamlResource<T> implements Resource<T> {

	private final File file;

	public YamlResource(String path) {
		file = new File(path);
	}
	
	public YamlResource(File file) {
		this.file = file;
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public ResourceType getResourceType() {
		return ResourceType.YAML;
	}

	@Override
	public T getValue() {
		// Opens and parses the file on every call. The cast is unchecked, so a wrong T shows up as
		// a ClassCastException at the caller, and an empty document gives null.
		InputStream io = ResourceProvider.getResourceLoader().openInput(this);
		return (T) new Yaml().load(io);
	}

}

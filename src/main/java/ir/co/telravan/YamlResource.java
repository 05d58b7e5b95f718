package ir.co.telravan;

import ir.co.telravan.desktop.common.resource.api.Resource;
import ir.co.telravan.desktop.common.resource.api.Resource.ResourceType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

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
		// Opens, parses and closes the file on every call. The cast is unchecked, so a wrong T shows
		// up as a ClassCastException at the caller; an empty document or a missing file gives null.
		try (InputStream io = ResourceProvider.getResourceLoader().openInput(this)) {
			return io == null ? null : (T) new Yaml().load(io);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}

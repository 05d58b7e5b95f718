/*
 * Describes a text file by path and language. The file is not read at construction, and getText
 * and getValue ask the default resource store to read it on each call.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.common.lang.SupportedLanguage;
import ir.co.telravan.desktop.common.resource.api.Resource.ResourceType;

import java.io.File;

public class TextFileResource implements ir.co.telravan.desktop.common.resource.api.TextResource {

	private final File file;
	private final SupportedLanguage language;

	public TextFileResource(String path, SupportedLanguage language) {
		file = new File(path);
		this.language = language;
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public ResourceType getResourceType() {
		// Always reports TEXT, whatever the file holds.
		return ResourceType.TEXT;
	}

	public String getText() {
		return ResourceProvider.getResourceLoader().readText(this);
	}

	@Override
	public SupportedLanguage getLanguage() {
		return language;
	}

	@Override
	public String getValue() {
		return getText();
	}
}

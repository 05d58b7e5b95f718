package ir.co.telravan;

import java.util.Map;

/**
 * Contract for writing default values and overriding values into a shared configuration map.
 */
public interface ConfigApplier
{
	public void applyDefaults(Map<String, Object> config);

	public void applyOverrides(Map<String, Object> config);
}

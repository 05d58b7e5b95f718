/*
 * SupportedProvider lists the blog providers, each with a host address and an enabled flag.
 * getProviderByAddress maps an address back to its provider.
 */
package ir.co.telravan.desktop.migration.core.entities;

public enum SupportedProvider {

	BLOGFA("blogfa.com",true),PERSIANBLOG("persianblog.ir",true),MIHANBLOG("mihanblog.com",true),
	BLOGSKY("blogsky.com",false),BLOGGER("blogger.com",true),WORDPRESS("wordpress.com",true),BLOG("blog.ir",false),
	MOVABLETYPE("movabletype.org",false);

	private final String providerAddress;
	private final boolean isEnabled;
	private SupportedProvider(String providerAddress,boolean isEnabled){
		this.isEnabled = isEnabled;
		this.providerAddress = providerAddress;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public String getAddress(){
		return providerAddress;
	}

	/**
	 * The match ignores case but must otherwise be exact, and no match gives null. The address
	 * must be non-null, because toLowerCase is called on it.
	 */
	public static SupportedProvider getProviderByAddress(String address){
		for (SupportedProvider provider : SupportedProvider.values()) {
			if(provider.providerAddress.toLowerCase().equals(address.toLowerCase()))
				return provider;
		}
		return null;
	}
}

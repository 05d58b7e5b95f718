/* STAND-IN (see StubServer): the list of stood-in hosts, each in its own class beside this one. */
package stubs;

final class Hosts {
	private Hosts() {
	}

	static void register(StubServer server) {
		// each host's class is added here: server.add(new SomeHost(server.section("some")));
		server.add(new TargetHost(server.section("target")));
		server.add(new BlogfaHost(server.section("blogfa")));
		server.add(new BlogfaPublicHost(server.host(BlogfaHost.class)));
		server.add(new GoogleHost(server.section("google"), server.host(BlogfaHost.class), server.host(BlogfaPublicHost.class)));
		server.add(new MihanblogHost(server.section("mihanblog")));
		server.add(new PersianblogHost(server.section("persianblog")));
		server.add(new BlogskyHost(server.section("blogsky")));
		server.add(new UpdateHost(server.section("update")));
		server.add(new TrackerHost(server.section("tracker")));
	}
}

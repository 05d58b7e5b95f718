/* STAND-IN (see StubServer): the list of stood-in hosts, each in its own class beside this one. */
package stubs;

final class Hosts {
	private Hosts() {
	}

	static void register(StubServer server) {
		// each host's class is added here: server.add(new SomeHost(server.section("some")));
		server.add(new TargetHost(server.section("target")));
		server.add(new BlogfaHost(server.section("blogfa")));
		server.add(new MihanblogHost(server.section("mihanblog")));
	}
}

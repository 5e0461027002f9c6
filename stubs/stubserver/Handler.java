// Stand-in for the app's backend (the REST API the Retrofit services call), which can't be had:
// one route handler of the in-process stand-in HTTP server.
package stubserver;

@FunctionalInterface
public interface Handler {
    Reply handle(Req req) throws Exception;
}

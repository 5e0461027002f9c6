// Stand-in for the app's backend services other than APIService (and Contentful's delivery API),
// which can't be had: their routes on the stand-in server. (Placeholder; owned by helper "server-routes".)
package stubserver;

public final class OtherRoutes {
    public static void register(StubServer s) {
    }
}

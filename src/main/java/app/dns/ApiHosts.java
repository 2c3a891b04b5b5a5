/*
 * Holds two fixed hostname tables that are filled once by the static initializer. The first has
 * six API hosts, with index 0 the primary and 1 to 5 mirrors; the second has three CDN or download
 * hosts. Callers read entries by index, so order matters.
 */
package app.dns;

    public final class ApiHosts {
        public static final String[] apiHostnames;
        public static final String[] cdnHostnames;
        static {
            final String[] apiHosts = new String[6];
            apiHosts[0] = "api.primary-host.example";
            apiHosts[1] = "api.mirror-one.example";
            apiHosts[2] = "api.mirror-two.example";
            apiHosts[3] = "api.mirror-three.example";
            apiHosts[4] = "api.mirror-four.example";
            apiHosts[5] = "api.mirror-five.example";
            apiHostnames = apiHosts;
            String[] cdnHosts = new String[3];
            cdnHosts[0] = "cdn-host.example";
            cdnHosts[1] = "www.primary-host.example";
            cdnHosts[2] = "downloads.cdn-two.example";
            cdnHostnames = cdnHosts;
        }
    }

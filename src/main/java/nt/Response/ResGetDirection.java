/*
 * Holds a status string and a nested chain from routes to legs to steps, with each step carrying a
 * polyline whose points are one string. Callers walk the lists in that order.
 */
package nt.Response;

import java.util.List;

public class ResGetDirection {

    public String status;
    public List<routes> routes;

    public String getStatus() {
        return status;
    }

    public class routes {
        public List<legs> legs;

        public class legs {
            public List<steps> steps;

            public class steps {

                public polyline polyline;

                public class polyline {
                    /**
                     * Kept exactly as received; nothing here splits or converts it.
                     */
                    public String points;
                }
            }
        }
    }
}

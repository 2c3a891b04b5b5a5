/*
 * Supplies the API-list DNSTumbler and the current host to the tumbler interceptor it extends.
 * getDnsTumbler creates the shared static instance on first use while locking the DNSTumbler
 * class, and re-checks inside the lock so that concurrent callers create only one. Later calls
 * reuse that instance even if it was built with another repository. getHostPort reads the host
 * from the repository on every call.
 */
package app.dns.tumbler;

import com.rallerex.vyprvpn.repository.api.DNSTumbler;
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository;

public final class ApiTumblerSource extends DnsTumblerInterceptor {
        public final TumblerHostsRepository tumblerHostsRepository;

        public ApiTumblerSource(TumblerHostsRepository tumblerHostsRepository) {
            this.tumblerHostsRepository = tumblerHostsRepository;
        }

        // Lazily creates the shared API tumbler with double-checked locking
        @Override
        public DNSTumbler getDnsTumbler() {
            TumblerHostsRepository repository = this.tumblerHostsRepository;
            DNSTumbler tumbler = DNSTumbler.instance;
            if (tumbler == null) {
                synchronized (DNSTumbler.class) {
                    tumbler = DNSTumbler.instance;
                    if (tumbler == null) {
                        tumbler = new DNSTumbler(DNSTumbler.ServerListType.TYPE_API, repository);
                        DNSTumbler.instance = tumbler;
                    }
                }
            }
            return tumbler;
        }

        @Override
        public String getHostPort() {
            return this.tumblerHostsRepository.getTumblerHost();
        }
}

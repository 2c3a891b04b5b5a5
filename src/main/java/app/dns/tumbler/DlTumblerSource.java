package app.dns.tumbler;

import com.rallerex.vyprvpn.repository.api.DNSTumbler;
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository;

public final class DlTumblerSource extends DnsTumblerInterceptor {
        public final TumblerHostsRepository tumblerHostsRepository;

           public DlTumblerSource(TumblerHostsRepository tumblerHostsRepository) {
            this.tumblerHostsRepository = tumblerHostsRepository;
        }

        // Lazily creates the shared download tumbler with double-checked locking
        @Override
        public DNSTumbler getDnsTumbler() {
            TumblerHostsRepository repository = this.tumblerHostsRepository;
            // fallbackInstance is separate from the API instance but locks the same DNSTumbler
            // class, so both lazy creations serialize against each other.
            DNSTumbler tumbler = DNSTumbler.fallbackInstance;
            if (tumbler == null) {
                synchronized (DNSTumbler.class) {
                    // Re-checked under the lock so racing threads create only one download
                    // tumbler.
                    tumbler = DNSTumbler.fallbackInstance;
                    if (tumbler == null) {
                        tumbler = new DNSTumbler(DNSTumbler.ServerListType.TYPE_DL, repository);
                        DNSTumbler.fallbackInstance = tumbler;
                    }
                }
            }
            return tumbler;
        }

        @Override
        public String getHostPort() {
            return this.tumblerHostsRepository.preferences.getCurrentTumblerDownloadHost();
        }
}

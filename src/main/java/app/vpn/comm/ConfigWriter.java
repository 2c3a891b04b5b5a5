package app.vpn.comm;

import com.rallerex.vyprvpn.apr.R;
import app.vpn.control.VpnController;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

public class ConfigWriter
{
    public static final int configResId = R.raw.open_vpn_config_frame;
    public String configPath;
    public VpnController vpnManager;

    public ConfigWriter(VpnController controller)
    {
        vpnManager = controller;
    }

    /**
     * Picks a new random management socket path and writes android.conf to the cache directory
     * by filling in the raw config template.
     *
     * @param remote          The remote address to connect to.
     * @param port            The port to connect to.
     * @param mtuTest         Whether to add the mtu-test directive.
     * @param linkMtu         A value for the link-mtu directive, or null to leave it out.
     * @throws IOException    If the template can't be read or the config file can't be written.
     */
    public void writeConfig(final String remote, final String port, final boolean mtuTest, final String linkMtu) throws IOException
    {
        // Each call picks a fresh random path under the cache directory. It is filled into the
        // template and later used by SocketPathReaction to connect.
        configPath = vpnManager.context.getCacheDir().getAbsolutePath() + "/" + UUID.randomUUID().toString();
        File configFile;
        String cacheDir = vpnManager.context.getCacheDir().getAbsolutePath();
        BufferedWriter bw;

        timber.log.Timber.i("proxy bindings: setting remote value to: %s", remote);

        configFile = new File(cacheDir + "/" + "android.conf");
        // Any existing android.conf is replaced on every write.
        if (configFile.exists()) configFile.delete();
        bw = new BufferedWriter(new FileWriter(configFile));

        InputStream configStream = vpnManager.context.getResources().openRawResource(configResId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int c = configStream.read();
        while (c != -1)
        {
            baos.write(c);
            c = configStream.read();
        }
        configStream.close();

        // The bytes are decoded with the platform default charset. Because the template then goes
        // through String.format, any literal percent sign in it must be written as %%.
        String rawOpenVpnConfig = baos.toString();
        String mtuOption  = "";
        // mtu-test takes priority over linkMtu. linkMtu "1400" gives "link-mtu 1400", and with
        // neither set the placeholder gets an empty string.
        if (mtuTest) mtuOption = "mtu-test";
        else if (linkMtu != null)
        {
            mtuOption = "link-mtu "+linkMtu;
        }
        //The order of the arguments is set according to config file resource's order
        String configData = String.format(Locale.US, rawOpenVpnConfig, configPath, port, remote,
                "cipher AES-256-CBC", "keysize 256", "auth SHA256",
                mtuOption);

        bw.write(configData);
        bw.flush();
        bw.close();
    }
}

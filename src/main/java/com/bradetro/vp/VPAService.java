package com.bradetro.vp;

import android.net.VpnService;

/** The VPN service whose class name getSysInfo hands the plugin. */
public class VPAService extends VpnService {
}

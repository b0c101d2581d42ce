/*
 * Starts the Capacitor web app through BridgeActivity with no custom setup.
 */
package fr.evvaren.ecotouch;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
}

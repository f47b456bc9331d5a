/*
 * Connects a Zeemote Bluetooth controller to the rest of the application and turns its input into
 * key events. The constructor creates the device search and a single Controller, registers this
 * object as joystick and button listener, and starts a thread whose run() searches for devices and
 * copies the found connectors into iSConnector. handleConnection then connects to, switches
 * between or disconnects from those connectors on short-lived worker threads. Joystick movement is
 * reduced to eight keypad directions, and game buttons are tracked as bits in the shared buttons
 * mask. Both kinds of input are forwarded as press and release calls to every registered
 * ZeeButton, while getters read or clear the mask.
 */
package solvivio;

import com.zeemote.zc.Controller;
import com.zeemote.zc.DeviceFactory;
import com.zeemote.zc.IDeviceSearch;
import com.zeemote.zc.IProgressMonitor;
import com.zeemote.zc.IStreamConnector;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.JoystickEvent;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import src.ZeeBridge;
import src.ZeeButton;

/**
 * @class SolviVio Clase manejadora de zEemotes que funciona como una pasarela entre las bibliotecas de Zeemote y el resto
 *		de clases de la aplicación.
 */
public class SolviVio implements IJoystickListener, IButtonListener, Runnable, ZeeBridge {
    // attributes
    private IDeviceSearch devSearch;
    /**
     * Filled by run() from the search's connector list and replaced on every search, so an index
     * from an earlier search can point to a different device; it stays null until the first search
     * finishes, which length() reports as zero.
     */
    IStreamConnector[] iSConnector;
    /**
     * The one Controller for all devices; handleConnection connects it to one connector at a time,
     * and isConnected reads its state.
     */
    Controller controller;
    /**
     * Connector the controller is currently connected to, compared by reference in
     * handleConnection and isControlInstance; it is set only after connect returns without an
     * exception, and set to null after a disconnect.
     */
    IStreamConnector connectorInstance;
    /**
     * Set to true synchronously in handleConnection and back to false by the worker thread once
     * its connect or disconnect finishes, including when that step throws IOException.
     */
    boolean connecting;
    
    /**
     * Registered ZeeButton listeners; every forwarded press or release goes to each of them in the
     * order they were added.
     */
    private Vector vector;
    
    /**
     * When true, IOExceptions from searching and connecting are printed; cancelSearch prints its
     * exception whatever this flag says.
     */
    private static final boolean DEBUG_EXCEPTIONS = true;
    
    // basic and manipulated values
    private int x;
    /**
     * Scaled and dead-zoned like x; the code treats negative values as up, since y < 0 selects
     * keys 1, 2 and 3.
     */
    private int y;    
    /**
     * Bit mask built from the constants below, read by the getters; the joystick code keeps at
     * most one direction bit set, while FIRE, GAME_A and GAME_B can be set together with it and
     * with each other.
     */
    private int buttons = 0;
    
    /**
     * Each flag is a distinct power of two so several can be combined in buttons; the direction
     * keys skip 5 because the centre position presses no key.
     */
    private static final int FIRE   = 0x1;
    private static final int GAME_A = 0x2;
    private static final int GAME_B = 0x4;
    private static final int GAME_C = 0x8;
    private static final int GAME_D = 0x10;
    private static final int KEY_1  = 0x20;
    private static final int KEY_2  = 0x40;
    private static final int KEY_3  = 0x80;
    private static final int KEY_4  = 0x100;
    private static final int KEY_6  = 0x200;
    private static final int KEY_7  = 0x400;
    private static final int KEY_8  = 0x800;
    private static final int KEY_9  = 0x1000;
    
    
    
    /**
     * Constructor de la clase
     */
    public SolviVio(){
        // The search object is kept so that run(), isSearching and cancelSearch all work on the
        // same search.
        this.devSearch = DeviceFactory.getDeviceSearch();
        
        this.controller = new Controller(1);

        // Both listeners are registered before any connection is made, so events reach this object
        // as soon as handleConnection connects the controller.
        this.controller.addJoystickListener(this);
        this.controller.addButtonListener(this);
        
        // The listener list has to exist before the first event arrives, because every handler
        // loops over it.
        vector = new Vector();
        

        // Iniciar el thread maestro, encargado de las búsquedas
        new Thread(this).start();
    }//SolviVio
    
    
    
    
    /**
     * Función principal del thread asociado a la clase. Inicia la búsqueda
     */
    public void run(){
        // The code after this block runs once findDevices returns; progress messages from the
        // search are only printed to standard output.
        try {
	    	devSearch.findDevices(new IProgressMonitor(){
	    		public void setMessage(String message) {
	    			System.out.println(message);
	    		}
	    	});
	    } 
		catch (IOException e) {
		    // The exception is swallowed and the connector list is still read below, so
		    // iSConnector then holds whatever the search had collected.
		    if (DEBUG_EXCEPTIONS)
		        e.printStackTrace();
	    }
	    
	    // Cargar una lista con los conectores de los zEemotes encontrados
	    Vector deviceList = devSearch.getStreamConnectorList();
	    // Copies the Vector into an array whose positions are the indices used by
	    // handleConnection, getName and isControlInstance; for example, three devices found give
	    // an array of length 3 and indices 0 to 2.
	    iSConnector = new IStreamConnector[deviceList.size()];
	    for (int i=0; i<deviceList.size(); i++) {
		    iSConnector[i] = (IStreamConnector)deviceList.elementAt(i);
	    }
    }//run
    
    
    
    
    /**
     * Procedimiento que gestiona las conexiones y desconexiones a/de zEemotes
     * @param index Índice del zEemote al que queremos conectarnos o desconectarnos.
     */
    public synchronized void handleConnection(final int index){
    	// Set before any worker starts so that isConnecting reports true at once, while
    	// handleConnection itself returns without waiting for the connection.
    	connecting = true;
    	
	    // If we're already connected, then we want to close the current connection/thread
	    if (controller.isConnected()) {
    		// If user chose a different device than is currently connected to, close existing & reopen:
	    	if (connectorInstance != iSConnector[index]) {
				// A different device was chosen while one is connected: the worker disconnects and
				// then connects to the new connector. connectorInstance changes only if both calls
				// return without an exception.
				new Thread() {
				    public void run() {
				        try {
				            controller.disconnect();
                            controller.connect(iSConnector[index]);
				            connectorInstance = iSConnector[index];
				        }
				        catch (IOException e) {
				            if (DEBUG_EXCEPTIONS)
				            	e.printStackTrace();
				        }
				        // Cleared whether the switch succeeded or failed, so isConnecting going
				        // false does not mean a connection exists; isConnected tells that.
				        connecting = false;
				    }
				}.start();
	    	}//if
	    	// If user chose the device we're currently connected to, then they want to disconnect
	    	else {
				// Disconnect from the previous device
				new Thread() {
				    // Choosing the device that is already connected acts as a toggle and
				    // disconnects it.
				    public void run() {
				        try {
				            controller.disconnect();
				            // With no current connector, isControlInstance returns false for every
				            // index.
				            connectorInstance = null;
				        }
				        catch (IOException e) {
				            if (DEBUG_EXCEPTIONS)
				            	e.printStackTrace();
				        }
				        connecting = false;
				    }
				}.start();

	    	}//else
	    }//if
	    // Open a new connection/thread
	    else {
            // Not connected: connect to the chosen connector. index must be a valid position in
            // the current iSConnector, otherwise the array access in the worker throws.
            new Thread() {
                public void run() {
                    try {
                        controller.connect(iSConnector[index]);
                        connectorInstance = iSConnector[index];
                    }
                    catch (IOException e) {
                        if (DEBUG_EXCEPTIONS)
                            e.printStackTrace();
                    }
                    connecting = false;
                }
            }.start();
	    }//else
	}//handleConnection
    
    
    
    
    /**
     * Handler del evento de movimiento del joystick.
     */
	public synchronized void joystickMoved(JoystickEvent event) {
        // Get the x value on a scale of -1024 to 1024
        x = event.getScaledX(-1024, 1024);
        // Get the y value on a scale of -1024 to 1024
        y = event.getScaledY(-1024, 1024);
                
        // Dead zone around the centre
        if (Math.abs(x) < 64) x = 0;
        // Values within 63 of zero count as centred, so small drift is ignored; for example x = 50
        // and y = -300 become x = 0 and y = -300, which selects up (key 2).
        if (Math.abs(y) < 64) y = 0;
        
        // Expand the buttons set based on x/y values
        if (x > 0) {
            // Direction depends only on the signs left after the dead zone, so any non-zero value
            // on both axes is a diagonal; for example x = 100 and y = -1000 gives up-right (key
            // 3), not up.
            if (y < 0) {
                // 3: up-right
                if ((buttons & KEY_3) == 0) {
                    // -1 means no earlier direction key was held; because at most one direction
                    // bit is ever set, the else-if chain finds the one to clear, if any.
                    int releasedCode = -1;
                    if ((buttons & KEY_1) != 0) {
                        buttons &= ~KEY_1;
                        releasedCode = Canvas.KEY_NUM1;
                    }
                    else if ((buttons & KEY_2) != 0) {
                        buttons &= ~KEY_2;
                        releasedCode = Canvas.KEY_NUM2;
                    }
                    else if ((buttons & KEY_4) != 0) {
                        buttons &= ~KEY_4;
                        releasedCode = Canvas.KEY_NUM4;
                    }
                    else if ((buttons & KEY_6) != 0) {
                        buttons &= ~KEY_6;
                        releasedCode = Canvas.KEY_NUM6;
                    }
                    else if ((buttons & KEY_7) != 0) {
                        buttons &= ~KEY_7;
                        releasedCode = Canvas.KEY_NUM7;
                    }
                    else if ((buttons & KEY_8) != 0) {
                        buttons &= ~KEY_8;
                        releasedCode = Canvas.KEY_NUM8;
                    }
                    else if ((buttons & KEY_9) != 0) {
                        buttons &= ~KEY_9;
                        releasedCode = Canvas.KEY_NUM9;
                    }
                    
                    // Press the new direction key and release the previous one
                    for (int a=0; a< vector.size(); a++) {
                        ((ZeeButton)vector.elementAt(a)).buttonPressed(Canvas.KEY_NUM3);
                        // Each listener sees the new key pressed before the old one is released,
                        // so for a moment both keys appear held.
                        if (releasedCode != -1){
                            ((ZeeButton)vector.elementAt(a)).buttonReleased(releasedCode);
                        }
                    }//for
                    // The bit is set after notifying, and the guard above stops further presses
                    // while the stick stays in the same direction, so repeated events for one
                    // direction produce only one press.
                    buttons |= KEY_3;
                }//if
            }//if
            else if (y == 0) {
                // 6: right
                if ((buttons & KEY_6) == 0) {
                    // Right: same pattern as up-right; for example moving from up-right to right
                    // presses KEY_NUM6, releases KEY_NUM3 and leaves only KEY_6 set.
                    int releasedCode = -1;
                    if ((buttons & KEY_1) != 0) {
                        buttons &= ~KEY_1;
                        releasedCode = Canvas.KEY_NUM1;
                    }
                    else if ((buttons & KEY_2) != 0) {
                        buttons &= ~KEY_2;
                        releasedCode = Canvas.KEY_NUM2;
                    }
                    else if ((buttons & KEY_3) != 0) {
                        buttons &= ~KEY_3;
                        releasedCode = Canvas.KEY_NUM3;
                    }
                    else if ((buttons & KEY_4) != 0) {
                        buttons &= ~KEY_4;
                        releasedCode = Canvas.KEY_NUM4;
                    }
                    else if ((buttons & KEY_7) != 0) {
                        buttons &= ~KEY_7;
                        releasedCode = Canvas.KEY_NUM7;
                    }
                    else if ((buttons & KEY_8) != 0) {
                        buttons &= ~KEY_8;
                        releasedCode = Canvas.KEY_NUM8;
                    }
                    else if ((buttons & KEY_9) != 0) {
                        buttons &= ~KEY_9;
                        releasedCode = Canvas.KEY_NUM9;
                    }

                    for (int a=0; a< vector.size(); a++) {
                        ((ZeeButton)vector.elementAt(a)).buttonPressed(Canvas.KEY_NUM6);
                        if (releasedCode != -1){
                            ((ZeeButton)vector.elementAt(a)).buttonReleased(releasedCode);
                        }
                    }//for
                    buttons |= KEY_6;
                }//if
            }//else if
            else {
                // 9: down-right
                if ((buttons & KEY_9) == 0) {
                    // Down-right covers positive x with positive y; the chain clears any direction
                    // bit other than KEY_9.
                    int releasedCode = -1;
                    if ((buttons & KEY_1) != 0) {
                        buttons &= ~KEY_1;
                        releasedCode = Canvas.KEY_NUM1;
                    }
                    else if ((buttons & KEY_2) != 0) {
                        buttons &= ~KEY_2;
                        releasedCode = Canvas.KEY_NUM2;
                    }
                    else if ((buttons & KEY_3) != 0) {
                        buttons &= ~KEY_3;
                        releasedCode = Canvas.KEY_NUM3;
                    }
                    else if ((buttons & KEY_4) != 0) {
                        buttons &= ~KEY_4;
                        releasedCode = Canvas.KEY_NUM4;
                    }
                    else if ((buttons & KEY_6) != 0) {
                        buttons &= ~KEY_6;
                        releasedCode = Canvas.KEY_NUM6;
                    }
                    else if ((buttons & KEY_7) != 0) {
                        buttons &= ~KEY_7;
                        releasedCode = Canvas.KEY_NUM7;
                    }
                    else if ((buttons & KEY_8) != 0) {
                        buttons &= ~KEY_8;
                        releasedCode = Canvas.KEY_NUM8;
                    }
                    
                    for (int a=0; a< vector.size(); a++) {
                        ((ZeeButton)vector.elementAt(a)).buttonPressed(Canvas.KEY_NUM9);
                        if (releasedCode != -1){
                            ((ZeeButton)vector.elementAt(a)).buttonReleased(releasedCode);
                        }
                    }//for
                    buttons |= KEY_9;
                }//if
            }//else
        }//if
        else if (x < 0) {
            // Negative x after the dead zone: keys 1, 4 and 7 in the same order as the positive
            // branch.
            if (y < 0) {
                // 1: up-left
                if ((buttons & KEY_1) == 0) {
                    // Up-left: KEY_1 is left out of the chain because the guard has already shown
                    // it is clear.
                    int releasedCode = -1;
                    if ((buttons & KEY_2) != 0) {
                        buttons &= ~KEY_2;
                        releasedCode = Canvas.KEY_NUM2;
                    }
                    else if ((buttons & KEY_3) != 0) {
                        buttons &= ~KEY_3;
                        releasedCode = Canvas.KEY_NUM3;
                    }
                    else if ((buttons & KEY_4) != 0) {
                        buttons &= ~KEY_4;
                        releasedCode = Canvas.KEY_NUM4;
                    }
                    else if ((buttons & KEY_6) != 0) {
                        buttons &= ~KEY_6;
                        releasedCode = Canvas.KEY_NUM6;
                    }
                    else if ((buttons & KEY_7) != 0) {
                        buttons &= ~KEY_7;
                        releasedCode = Canvas.KEY_NUM7;
                    }
                    else if ((buttons & KEY_8) != 0) {
                        buttons &= ~KEY_8;
                        releasedCode = Canvas.KEY_NUM8;
                    }
                    else if ((buttons & KEY_9) != 0) {
                        buttons &= ~KEY_9;
                        releasedCode = Canvas.KEY_NUM9;
                    }
                    
                    for (int a=0; a< vector.size(); a++) {
                        ((ZeeButton)vector.elementAt(a)).buttonPressed(Canvas.KEY_NUM1);
                        if (releasedCode != -1){
                            ((ZeeButton)vector.elementAt(a)).buttonReleased(releasedCode);
                        }
                    }//for
                    buttons |= KEY_1;
                }//if
            }//if
            else if (y == 0) {
                // 4: left
                if ((buttons & KEY_4) == 0) {
                    // Left: pressed only when KEY_4 is not already set; the previously held
                    // direction is released after the new press.
                    int releasedCode = -1;
                    if ((buttons & KEY_1) != 0) {
                        buttons &= ~KEY_1;
                        releasedCode = Canvas.KEY_NUM1;
                    }
                    else if ((buttons & KEY_2) != 0) {
                        buttons &= ~KEY_2;
                        releasedCode = Canvas.KEY_NUM2;
                    }
                    else if ((buttons & KEY_3) != 0) {
                        buttons &= ~KEY_3;
                        releasedCode = Canvas.KEY_NUM3;
                    }
                    else if ((buttons & KEY_6) != 0) {
                        buttons &= ~KEY_6;
                        releasedCode = Canvas.KEY_NUM6;
                    }
                    else if ((buttons & KEY_7) != 0) {
                        buttons &= ~KEY_7;
                        releasedCode = Canvas.KEY_NUM7;
                    }
                    else if ((buttons & KEY_8) != 0) {
                        buttons &= ~KEY_8;
                        releasedCode = Canvas.KEY_NUM8;
                    }
                    else if ((buttons & KEY_9) != 0) {
                        buttons &= ~KEY_9;
                        releasedCode = Canvas.KEY_NUM9;
                    }
                    
                    for (int a=0; a< vector.size(); a++) {
                        ((ZeeButton)vector.elementAt(a)).buttonPressed(Canvas.KEY_NUM4);
                        if (releasedCode != -1){
                            ((ZeeButton)vector.elementAt(a)).buttonReleased(releasedCode);
                        }
                    }//for
                    buttons |= KEY_4;
                }//if
            }//else if
            else {
                // 7: down-left
                if ((buttons & KEY_7) == 0) {
                    // Down-left covers negative x with positive y.
                    int releasedCode = -1;
                    if ((buttons & KEY_1) != 0) {
                        buttons &= ~KEY_1;
                        releasedCode = Canvas.KEY_NUM1;
                    }
                    else if ((buttons & KEY_2) != 0) {
                        buttons &= ~KEY_2;
                        releasedCode = Canvas.KEY_NUM2;
                    }
                    else if ((buttons & KEY_3) != 0) {
                        buttons &= ~KEY_3;
                        releasedCode = Canvas.KEY_NUM3;
                    }
                    else if ((buttons & KEY_4) != 0) {
                        buttons &= ~KEY_4;
                        releasedCode = Canvas.KEY_NUM4;
                    }
                    else if ((buttons & KEY_6) != 0) {
                        buttons &= ~KEY_6;
                        releasedCode = Canvas.KEY_NUM6;
                    }
                    else if ((buttons & KEY_8) != 0) {
                        buttons &= ~KEY_8;
                        releasedCode = Canvas.KEY_NUM8;
                    }
                    else if ((buttons & KEY_9) != 0) {
                        buttons &= ~KEY_9;
                        releasedCode = Canvas.KEY_NUM9;
                    }
                    
                    for (int a=0; a< vector.size(); a++) {
                        ((ZeeButton)vector.elementAt(a)).buttonPressed(Canvas.KEY_NUM7);
                        if (releasedCode != -1){
                            ((ZeeButton)vector.elementAt(a)).buttonReleased(releasedCode);
                        }
                    }//for
                    buttons |= KEY_7;
                }//if
            }//else
        }//else if
        else {
            // Stick horizontally centred: y alone picks up, centre or down.
            if (y < 0) {
                // 2: up
                if ((buttons & KEY_2) == 0) {
                    // Up: pressed only when KEY_2 is not already held.
                    int releasedCode = -1;
                    if ((buttons & KEY_1) != 0) {
                        buttons &= ~KEY_1;
                        releasedCode = Canvas.KEY_NUM1;
                    }
                    else if ((buttons & KEY_3) != 0) {
                        buttons &= ~KEY_3;
                        releasedCode = Canvas.KEY_NUM3;
                    }
                    else if ((buttons & KEY_4) != 0) {
                        buttons &= ~KEY_4;
                        releasedCode = Canvas.KEY_NUM4;
                    }
                    else if ((buttons & KEY_6) != 0) {
                        buttons &= ~KEY_6;
                        releasedCode = Canvas.KEY_NUM6;
                    }
                    else if ((buttons & KEY_7) != 0) {
                        buttons &= ~KEY_7;
                        releasedCode = Canvas.KEY_NUM7;
                    }
                    else if ((buttons & KEY_8) != 0) {
                        buttons &= ~KEY_8;
                        releasedCode = Canvas.KEY_NUM8;
                    }
                    else if ((buttons & KEY_9) != 0) {
                        buttons &= ~KEY_9;
                        releasedCode = Canvas.KEY_NUM9;
                    }
                    
                    for (int a=0; a< vector.size(); a++) {
                        ((ZeeButton)vector.elementAt(a)).buttonPressed(Canvas.KEY_NUM2);
                        if (releasedCode != -1){
                            ((ZeeButton)vector.elementAt(a)).buttonReleased(releasedCode);
                        }
                    }//for
                    buttons |= KEY_2;
                }//if
            }//if
            else if (y == 0) {
                // Centre: release the active direction key
                int releasedCode = -1;
                // Centre presses nothing and only releases the held direction; if no direction bit
                // is set, releasedCode stays -1 and listeners are not called.
                if ((buttons & KEY_1) != 0) {
                    buttons &= ~KEY_1;
                    releasedCode = Canvas.KEY_NUM1;
                }
                else if ((buttons & KEY_2) != 0) {
                    buttons &= ~KEY_2;
                    releasedCode = Canvas.KEY_NUM2;
                }
                else if ((buttons & KEY_3) != 0) {
                    buttons &= ~KEY_3;
                    releasedCode = Canvas.KEY_NUM3;
                }
                else if ((buttons & KEY_4) != 0) {
                    buttons &= ~KEY_4;
                    releasedCode = Canvas.KEY_NUM4;
                }
                else if ((buttons & KEY_6) != 0) {
                    buttons &= ~KEY_6;
                    releasedCode = Canvas.KEY_NUM6;
                }
                else if ((buttons & KEY_7) != 0) {
                    buttons &= ~KEY_7;
                    releasedCode = Canvas.KEY_NUM7;
                }
                else if ((buttons & KEY_8) != 0) {
                    buttons &= ~KEY_8;
                    releasedCode = Canvas.KEY_NUM8;
                }
                else if ((buttons & KEY_9) != 0) {
                    buttons &= ~KEY_9;
                    releasedCode = Canvas.KEY_NUM9;
                }
                
                // Unlike the other branches, listeners are called only when there is something to
                // release.
                if (releasedCode != -1) {
                    for (int a=0; a< vector.size(); a++) {
                        ((ZeeButton)vector.elementAt(a)).buttonReleased(releasedCode);
                    }//for
                }//if
            }//else if
            else {
                // 8: down
                if ((buttons & KEY_8) == 0) {
                    // Down: KEY_8 is the only direction bit left out of the chain, since the guard
                    // has shown it is clear.
                    int releasedCode = -1;
                    if ((buttons & KEY_1) != 0) {
                        buttons &= ~KEY_1;
                        releasedCode = Canvas.KEY_NUM1;
                    }
                    else if ((buttons & KEY_2) != 0) {
                        buttons &= ~KEY_2;
                        releasedCode = Canvas.KEY_NUM2;
                    }
                    else if ((buttons & KEY_3) != 0) {
                        buttons &= ~KEY_3;
                        releasedCode = Canvas.KEY_NUM3;
                    }
                    else if ((buttons & KEY_4) != 0) {
                        buttons &= ~KEY_4;
                        releasedCode = Canvas.KEY_NUM4;
                    }
                    else if ((buttons & KEY_6) != 0) {
                        buttons &= ~KEY_6;
                        releasedCode = Canvas.KEY_NUM6;
                    }
                    else if ((buttons & KEY_7) != 0) {
                        buttons &= ~KEY_7;
                        releasedCode = Canvas.KEY_NUM7;
                    }
                    else if ((buttons & KEY_9) != 0) {
                        buttons &= ~KEY_9;
                        releasedCode = Canvas.KEY_NUM9;
                    }
                    
                    for (int a=0; a< vector.size(); a++) {
                        ((ZeeButton)vector.elementAt(a)).buttonPressed(Canvas.KEY_NUM8);
                        if (releasedCode != -1){
                            ((ZeeButton)vector.elementAt(a)).buttonReleased(releasedCode);
                        }
                    }//for
                    buttons |= KEY_8;
                }//if
            }//else
        }//else
	}//joystickMoved




    /**
     * Funciones get.
     */
	public int getX() {
		// Last dead-zoned x from joystickMoved in the range -1024 to 1024, 0 inside the dead zone
		// and before any joystick event.
		return x;
    }//getX
	
	
	/**
	 * Last dead-zoned y, with negative values meaning up as in joystickMoved.
	 */
	public int getY() {
		return y;
	}//getY
    
    
    
    /**
     * Valid only after a search has filled iSConnector and for an index inside it; otherwise the
     * array access throws.
     */
    public String getName(int index){
        return iSConnector[index].getName();
    }//getName
    
    
    
    /**
     * Handler del evento de botón pulsado.
     */
    public synchronized void buttonPressed(ButtonEvent event) {
        // Only the action values 5, 6 and 7 are handled; any other value leaves buttonCode at 0,
        // so the event changes nothing and reaches no listener.
        int buttonIndex = event.getButtonGameAction();

        int buttonCode = 0;
        switch (buttonIndex) {
	        case 5:
                buttonCode = FIRE;
                System.out.println("FIRE");
		        break;
            case 6:
                buttonCode = GAME_A;
                System.out.println("LSK");
                break;
            case 7:
                buttonCode = GAME_B;
                System.out.println("RSK");
                break;
	    }//switch
	
	
	    if (buttonCode != 0) {
	        // The bit stays set until the matching release or a getXxxAndClear call, so polling
	        // code sees a press even after it has ended.
	        buttons |= buttonCode;
			
			// Listeners get different numbers from the bit values: FIRE (bit 1) is forwarded as 4,
			// GAME_A (bit 2) as 2, and GAME_B (bit 4) as 1.
			for (int a=0; a< vector.size(); a++) {
			    switch (buttonCode) {
				    case (FIRE):
                        ((ZeeButton)vector.elementAt(a)).buttonPressed(4);    
	                    break;
                    case (GAME_A):
                        ((ZeeButton)vector.elementAt(a)).buttonPressed(2);
	                    break;
                    case (GAME_B):
                        ((ZeeButton)vector.elementAt(a)).buttonPressed(1);
                        break;
                }//switch
			}//for
	    }//if
    }//buttonPressed
    
    
    
    /**
     * Handler del evento de botón liberado.
     */
    public synchronized void buttonReleased(ButtonEvent event) {

        // Same action-value mapping as buttonPressed, so a release matches the press it ends.
        int buttonIndex = event.getButtonGameAction();

        int buttonCode = 0;
        switch (buttonIndex) {
        case 5:
            buttonCode = FIRE;
            break;
        case 6:
            buttonCode = GAME_A;
            break;
        case 7:
            buttonCode = GAME_B;
            break;
        }//switch
        
        
        if(buttonCode != 0){
            // Clears the bit even if a getXxxAndClear call already did, and listeners still get
            // the release with the same code that was sent on press.
            buttons &= ~buttonCode;
            for(int a=0; a< vector.size(); a++){
                switch(buttonCode){
                case(FIRE):
                    ((ZeeButton)vector.elementAt(a)).buttonReleased(4);    
                    break;
                case(GAME_A):
                    ((ZeeButton)vector.elementAt(a)).buttonReleased(2);
                    break;
                case(GAME_B):
                    ((ZeeButton)vector.elementAt(a)).buttonReleased(1);
                    break;
                }//switch
            }//for
        }//if
    }//buttonReleased
    
    
    
    /**
     * Funciones get.
     */
    public boolean getLSK(){ return ((buttons & GAME_A) == GAME_A); }
    
    /**
     * True while GAME_B is held, or after a press not yet consumed by getRSKAndClear.
     */
    public boolean getRSK(){ return ((buttons & GAME_B) == GAME_B); }
    
    /**
     * True while FIRE is held, or after a press not yet consumed by getFireAndClear.
     */
    public boolean getFire(){ return ((buttons & FIRE) == FIRE); }
    
    
    
    /**
     * Funciones get que además limpian el estado del botón.
     */
    public synchronized boolean getLSKAndClear() {  
    	// Reading and clearing hold the same lock as the button handlers, so no press can land
    	// between the two steps and be lost; for example after one GAME_A press the first call
    	// returns true and a second returns false until the next press.
    	boolean lsk = ((buttons & GAME_A) == GAME_A);
    	buttons &= ~GAME_A;
    	return lsk;
    }
    /**
     * Same read-and-clear pattern for GAME_B; clearing here does not notify listeners, so they
     * still get the later release.
     */
    public synchronized boolean getRSKAndClear() {  
        boolean rsk = ((buttons & GAME_B) == GAME_B);
    	buttons &= ~GAME_B;
    	return rsk;
    }

    /**
     * Same read-and-clear pattern for FIRE; a button held down reports true once and then false
     * until it is pressed again.
     */
    public synchronized boolean getFireAndClear() {
        boolean fire = ((buttons & FIRE) == FIRE);
    	buttons &= ~FIRE;
    	return fire;
    }
                  
     
    
    /**
     * Función que devuelve el número de mandos zEemote encontrados.
     */
    public int length() {
        // Null until run() has finished a search, and reported as zero devices.
        if (iSConnector != null){
            return iSConnector.length;
        }//if
        else
            return 0;
    }//length
    
    
    
    /**
     * @return <I>true</I> si no hay ningún mando zeemote que aparezca en la lista.
     *         <I>false</I> en caso contrario.
     */
    public boolean notFound(){ return (length() == 0); }
    
    
    
    /**
     * Reports the state of the shared search object, which restartSearch and cancelSearch also act
     * on.
     */
    public boolean isSearching(){ return devSearch.isSearching(); }
    
    
    
    /**
     * @return <I>true</I> si el mando está actualmente conectado.
     *         <I>false</I> en caso contrario.
     */
    public boolean isConnected(){ return controller.isConnected(); }
    
    
    
	/**
     * @return <I>true</I> si el mando es el que está conectado.
     *         <I>false</I> en caso contrario.
     */
    public boolean isControlInstance(int index){ return connectorInstance == iSConnector[index]; }
    
    
    
    /**
     * Procedimiento que añade un nuevo controlador ZeeButton para que sus callbacks respondan ante los eventos
     * de la clase.
	 * @param zb Nueva referencia a la que hay que invocar los callbacks de ZeeButton (objetos listeners).
	 */
	public void addZeeButton(ZeeButton zb){
	    // Vector accepts duplicates, so adding the same listener twice makes it receive every
	    // event twice.
	    vector.addElement(zb);    
	}//addZeeButton
	
	

    /**
     * Procedimiento que elimina un controlador ZeeButton como objeto listener del SolviVio. 
     * @param zb Referencia a eliminar.
     */
    public void removeZeeButton(ZeeButton zb){
        // Removes only the first matching entry; a listener added twice stays registered once.
        vector.removeElement(zb);   
    }//removeZeeButton
	
	
	
	/**
	 * @return Si hay un intento de conexión a un zeemote en curso. 
	 */
	public boolean isConnecting(){ return connecting; }
	
	
	
	/**
	 * Función para detener una búsqueda en progreso.
	 */
	public void cancelSearch() {
	    // Stops the shared search; any IOException is printed regardless of DEBUG_EXCEPTIONS.
	    try{
		    devSearch.cancel();
		}//try
		catch (IOException ex) {
            ex.printStackTrace();
        }//catch
	}//cancelSearch
	
	
	
	/**
     * Funcion para iniciar una nueva búsqueda
     */
    public void restartSearch() {
        // Nueva búsqueda desde el principio
        new Thread(this).start();
    }//restartSearch




}//SolviVio

package com.jalroto.games.SimonChess;

import java.awt.Image;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Provides links to Mac OS application features (quit and about
 * handlers, dock icon, screen menu bar) through reflection, so the
 * program still runs on other platforms.
 */
public class MacOsHooks implements InvocationHandler {
    /**
     * These names are looked up through reflection, so the program loads even where these classes
     * are absent.
     */
    private static final String MAC_OS_APP_HANDLER_CLASS = "com.apple.eawt.Application";
    private static final String MAC_OS_APP_HANDLER_GETINSTANCE = "getApplication";
    private static final String MAC_OS_QUIT_HANDLER_CLASS = "com.apple.eawt.QuitHandler";
    private static final String MAC_OS_APP_REGISTER_QUIT_METHOD = "setQuitHandler";
    private static final String MAC_OS_APP_QUIT_METHOD = "handleQuitRequestWith";
    private static final String MAC_OS_QUIT_RESPONSE_CLASS = "com.apple.eawt.QuitResponse";
    private static final String MAC_OS_QUIT_PROCEED_METHOD = "performQuit";
    private static final String MAC_OS_QUIT_CANCEL_METHOD = "cancelQuit";
    private static final String MAC_OS_ABOUT_HANDLER_CLASS = "com.apple.eawt.AboutHandler";
    private static final String MAC_OS_APP_REGISTER_ABOUT_METHOD = "setAboutHandler";
    private static final String MAC_OS_APP_ABOUT_METHOD = "handleAbout";
    private static final String MAC_OS_SET_DOCK_IMAGE_METHOD = "setDockIconImage";
    /**
     * Cached once found. Every later isRunningMacOS call then returns true at once, whatever
     * osName it is given.
     */
    private static Object macOsAppManager = null;
    private Object handlerObject;
    private Method handlerMethod;
    private String supportedMethodName;
    private boolean isValid;

    /**
     * Returns <code>true</code> if and only if the operating system is
     * Mac OS X and an associated application manager object can be found.
     *
     * @param osName The operating system name, or <code>null</code> to
     *   use the <code>os.name</code> system property.
     */
    public static boolean isRunningMacOS(String osName) {
	if (macOsAppManager != null)
	    return true;

	if (osName == null)
	    osName = System.getProperty("os.name");
	if (osName == null)
	    return false;
	if (!osName.toLowerCase().startsWith("mac os x"))
	    return false;

	// If we get here, we know that we are running on a Mac OS machine. Get
	// a link to the application manager object.

	if (macOsAppManager == null) {
	    try {
		Class appHandlerClass =
			Class.forName(MAC_OS_APP_HANDLER_CLASS);
		Class[] noparams = new Class[0];
		Method getAppMethod =
			appHandlerClass.getDeclaredMethod(
				MAC_OS_APP_HANDLER_GETINSTANCE, noparams);

		Object[] noargs = new Object[0];
		macOsAppManager = getAppMethod.invoke(null, noargs);
	    } catch (ClassNotFoundException cnfe) {
		System.err.println(
			"This version of Mac OS X does not recognise \"" +
			MAC_OS_APP_HANDLER_CLASS + "\".\n" +
			"  Support for the application menu will not be provided.");
		// After a failure the manager stays null, so the next call tries the lookup again and logs
		// again.
		macOsAppManager = null;
		return false;
	    } catch (NoSuchMethodException nsme) {
		System.err.println(
			"This version of Mac OS X doesn't support " +
			MAC_OS_APP_HANDLER_CLASS + "." +
			MAC_OS_APP_HANDLER_GETINSTANCE + "().\n" +
			"  Support for the application menu will not be provided.");
		nsme.printStackTrace();
		macOsAppManager = null;
		return false;
	    } catch (Exception ex) {
		System.err.println(
			"This version of Mac OS X failed call to " +
			MAC_OS_APP_HANDLER_CLASS + "." +
			MAC_OS_APP_HANDLER_GETINSTANCE + "().\n" +
			"  Support for the application menu will not be provided.");
		ex.printStackTrace();
		macOsAppManager = null;
		return false;
	    }
	}

	return true;
    }

    /**
     * Sets the <tt>apple.laf.useScreenMenuBar</tt> system property, which
     * shows frame menus on the Mac OS main menu bar.
     *
     * @param enable <tt>true</tt> if the menus should be shown on the main menubar;
     *   <tt>false</tt> if this feature is disabled.
     * @see #isRunningMacOS
     */
    public static void moveMenusToMainMenuBar(boolean enable) {
	System.setProperty("apple.laf.useScreenMenuBar", Boolean.toString(enable));
    }

    /**
     * Attempts to set the Java program's dock icon to the specified
     * image file.
     *
     * @param fileName The pathname of the desired image file.
     * @param appClass The class of the application (to locate the image)
     *   or <code>null</code>.
     * @return <code>true</code> if the user is running a Mac OS X platform
     *   and the desired image was successfully loaded and set as the
     *   dock icon; otherwise returns <code>false</code>.
     */
    public static boolean setDockIconImage(String fileName, Class appClass) {
	// This call also fills macOsAppManager, which the reflective call below needs.
	if (!isRunningMacOS(null))
	    return false;

	ImageIcon icon = WidgetUtils.getImageIcon(fileName, appClass);
	if (icon == null)
	    return false;

	try {
	    Class appHandlerClass = macOsAppManager.getClass();
	    Image image = icon.getImage();
	    Method setDockImageMethod =
		appHandlerClass.getDeclaredMethod(
			MAC_OS_SET_DOCK_IMAGE_METHOD, new Class[] { Image.class });
	    setDockImageMethod.invoke(macOsAppManager, new Object[] { image });
	} catch (NoSuchMethodException nsme) {
	    System.err.println("This version of Mac OS X does not support the \"" +
		MAC_OS_SET_DOCK_IMAGE_METHOD + "\" method.\n" + nsme);
	    return false;
	} catch (Exception ex) {
	    System.err.println("This version of Mac OS X failed the " +
		MAC_OS_SET_DOCK_IMAGE_METHOD + "() call.\n" + ex);
	    return false;
	}

	return true;
    }

    /**
     * Sets the Mac OS QuitHandler's event method to execute the specified
     * method of the specified object. If the method returns a
     * <code>Boolean</code>, <code>false</code> cancels the quit.
     *
     * @param handler The object on which the method is to be executed.
     * @param method The proposed event method.
     */
    public static void setQuitHandler(Object handler, Method method) {
	// The constructor registers a proxy with the application manager. The proxy holds the new
	// object, so no reference needs keeping here.
	new MacOsHooks(MAC_OS_APP_QUIT_METHOD, handler, method);
    }

    /**
     * Sets the Mac OS handler for the application's
     * &quot;About&quot; menu item to execute the
     * specified method of the specified object.
     *
     * @param handler The object on which the method is to be executed.
     * @param method The proposed event method.
     */
    public static void setAboutHandler(Object handler, Method method) {
	new MacOsHooks(MAC_OS_APP_ABOUT_METHOD, handler, method);
    }

    /**
     * Provides a <code>KeyListener</code> that handles the <i>Enter</i> key
     * for the specified button.
     *
     * @param button The button the listener acts upon.
     * @return The <code>KeyListener</code>.
     */
    public static KeyListener getEnterKeyHandler(JButton button) {
	return new MacOsEnterKeyHandler(button);
    }

    /**
     * Returns the platform-specific text for the shortcut
     * made of the command key and the given character.
     */
    public static String getShortcutSequence(char keyChar) {
	// On Mac OS the command key symbol replaces "ctrl", and "return" and "delete" replace "enter"
	// and "backspace".
	boolean isMacOS = isRunningMacOS(null);
	char openChar, closeChar;

	// The delimiters switch to square brackets so that a '<' or '>' key stays readable: ',' gives
	// "<ctrl>-<,>", while '<' gives "[ctrl]-[<]".
	if ((keyChar == '<') || (keyChar == '>')) {
	    openChar = '[';
	    closeChar = ']';
	} else {
	    openChar = '<';
	    closeChar = '>';
	}
	StringBuffer returnMe = new StringBuffer();
	returnMe.append(openChar);
	if (!isMacOS)
	    returnMe.append("ctrl");
	else
	    returnMe.append("\u2318"); // This is the Command key symbol on Mac OS platforms
	returnMe.append(closeChar);
	returnMe.append("-");
	returnMe.append(openChar);

	// Printable ASCII is shown as itself. Other keys get a name or, failing that, their decimal
	// code, so code 127 gives "<ctrl>-<127>".
	if ((keyChar >= ' ') && (keyChar <= '~'))
	    returnMe.append(keyChar);
	else switch (keyChar) {
	    case '\t':
		returnMe.append("tab");
		break;
	    case '\n':
	    case '\r':
		returnMe.append(isMacOS ? "return" : "enter");
		break;
	    case '\b':
		returnMe.append(isMacOS ? "delete" : "backspace");
		break;
	    case '\u001b':
		returnMe.append("esc");
		break;
	    default:
		returnMe.append((int) keyChar);
		break;
	}
	returnMe.append(closeChar);
	return returnMe.toString();
    }

    protected MacOsHooks(String methodName, Object handler, Method method) {
	supportedMethodName = methodName;
	handlerObject = handler;
	handlerMethod = method;
	// Stays false until registration succeeds, and invoke ignores every call while it is false.
	isValid = false;

	if (!isRunningMacOS(null))
	    return;

	String handlerClass = null;
	String registerMethod = null;
	try {
	    // Get a link to the desired handler interface and associated method.
	    if (methodName.equals(MAC_OS_APP_QUIT_METHOD)) {
		handlerClass = MAC_OS_QUIT_HANDLER_CLASS;
		registerMethod = MAC_OS_APP_REGISTER_QUIT_METHOD;
	    } else if (methodName.equals(MAC_OS_APP_ABOUT_METHOD)) {
		handlerClass = MAC_OS_ABOUT_HANDLER_CLASS;
		registerMethod = MAC_OS_APP_REGISTER_ABOUT_METHOD;
	    }
	    Class appHandlerClass = macOsAppManager.getClass();
	    Class eventListenerClass = Class.forName(handlerClass);
	    Method registerHandlerMethod =
		appHandlerClass.getDeclaredMethod(registerMethod,
				new Class[] { eventListenerClass });

	    // install the handler as the desired state handler...
	    Object listenerInterfaceProxy =
		Proxy.newProxyInstance(MacOsHooks.class.getClassLoader(),
					new Class[] { eventListenerClass }, this);
	    // The proxy implements the handler interface and routes each of its calls to invoke on
	    // this object.
	    registerHandlerMethod.invoke(macOsAppManager,
				new Object[] { listenerInterfaceProxy });
	    isValid = true;
	} catch (ClassNotFoundException cnfe) {
	    System.err.println("This version of Mac OS X does not support the \"" +
		handlerClass +"\" interface.");
	} catch (NoSuchMethodException nsme) {
	    System.err.println("This version of Mac OS X does not support the \"" +
		registerMethod + "\" method.");
	} catch (Exception ex) {
	    System.err.println("This version of Mac OS X failed " +
		handlerClass + "." + registerMethod + "().\n" + ex);
	}
    }

    /**
     * Every call on the proxy comes here. Calls with an unexpected name or argument count are
     * logged and return null.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
	if (!isValid)
	    return null;

	if (supportedMethodName.equals(MAC_OS_APP_QUIT_METHOD)) {
	    // The quit callback must carry two arguments, the second being the quit response that is
	    // told to proceed or cancel.
	    if ((args == null) || (args.length != 2) ||
		!method.getName().equals(MAC_OS_APP_QUIT_METHOD)) {

		System.err.println("MacOsHooks[" + supportedMethodName + "].invoke():");
		if (args == null)
		    System.err.println("  No arguments supplied.");
		else
		    System.err.println("  " + args.length + " arguments supplied.");
		System.err.println("  " + "method.getName()=" + method.getName() + ".");
		return null;
	    }

	    Object result = null;
	    try {
		Object[] noargs = new Object[0];
		// The handler is called with no arguments, so handlerMethod must take none.
		result = handlerMethod.invoke(handlerObject, noargs);
	    } catch (Exception e) {
		System.err.println("MacOsHooks[" + supportedMethodName + "].invoke():");
		System.err.println("  handlerMethod.invoke() exception.\n" + e);
		result = null;
	    }

	    // Only a Boolean false cancels. Any other result, including null from a failed handler
	    // call, lets the quit proceed.
	    boolean doQuit = true;
	    if (result instanceof Boolean)
		doQuit = ((Boolean) result).booleanValue();
	    String quitMethodName =
		doQuit ? MAC_OS_QUIT_PROCEED_METHOD : MAC_OS_QUIT_CANCEL_METHOD;

	    try {
		// The method is looked up on the response class and invoked on args[1]. If this fails, the
		// quit is neither performed nor cancelled here.
		Class quitResponseClass = Class.forName(MAC_OS_QUIT_RESPONSE_CLASS);
		Class[] noparams = new Class[0];
		Method quitMethod =
		    quitResponseClass.getDeclaredMethod(quitMethodName, noparams);

		Object[] noargs = new Object[0];
		quitMethod.invoke(args[1], noargs);
	    } catch (ClassNotFoundException cnfe) {
		System.err.println("MacOsHooks[" + supportedMethodName + "].invoke():");
		System.err.println("  " + MAC_OS_QUIT_RESPONSE_CLASS +
			".forName() exception.\n" + cnfe);
	    } catch (NoSuchMethodException nsme) {
		System.err.println("MacOsHooks[" + supportedMethodName + "].invoke():");
		System.err.println("  " + MAC_OS_QUIT_RESPONSE_CLASS +
			".getDeclaredMethod() exception.\n" + nsme);
	    } catch (Exception ex) {
		System.err.println("MacOsHooks[" + supportedMethodName + "].invoke():");
		System.err.println("  " + MAC_OS_QUIT_RESPONSE_CLASS + "." +
			quitMethodName + "() exception.\n" + ex);
	    }
	} else if (supportedMethodName.equals(MAC_OS_APP_ABOUT_METHOD)) {
	    // The About callback must carry exactly one argument.
	    if ((args != null) && (args.length == 1) &&
				method.getName().equals(MAC_OS_APP_ABOUT_METHOD)) {
		try {
		    Object[] noargs = new Object[0];
		    handlerMethod.invoke(handlerObject, noargs);
		} catch (Exception e) {
		    System.err.println("MacOsHooks[" + supportedMethodName + "].invoke():");
		    System.err.println("  handlerMethod.invoke() exception.\n" + e);
		}
	    } else {
		System.err.println("MacOsHooks[" + supportedMethodName + "].invoke():");
		if (args == null)
		    System.err.println("  No arguments supplied.");
		else
		    System.err.println("  " + args.length + " arguments supplied.");
		System.err.println("  " + "method.getName()=" + method.getName() + ".");
	    }
	} else {
	    System.err.println("MacOsHooks[" + supportedMethodName + "].invoke():");
	    System.err.println(
			"  Constructed with invalid method name.");
	}
	return null;
    }
}

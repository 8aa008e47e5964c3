/*
 * Client-side RMI proxy for DeviceConfigurationAPI that forwards each of the sixteen interface
 * methods to a remote object through the inherited RemoteRef and hands back the result or
 * exception. At class load, a static initializer checks whether RemoteRef offers the reflective
 * invoke(Remote, Method, Object[], long). That check sets the shared useNewInvoke flag, which
 * every method reads to pick one of two paths. On the reflective path, a call passes the cached
 * Method, the boxed arguments and a per-method hash. On the stream path, a call opens a RemoteCall
 * by index into the operations array, writes the arguments, invokes, reads any return value, then
 * calls done.
 */
package com.adventnet.management.config;

import com.adventnet.management.transaction.UserTransactionException;

import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Properties;
import java.util.Vector;

/**
 * Final stub whose only per-instance state is the inherited ref; all lookup tables are static and
 * shared by every instance.
 */
public final class DeviceConfigurationAPIImpl_Stub
    extends RemoteStub
    implements DeviceConfigurationAPI, Remote {
    /**
     * Position in this array is the operation number that the stream path passes to newCall, from
     * 0 for createTask to 15 for terminateSession. Reordering, inserting or removing an entry
     * changes which operation each method's hard-coded index names, so the calls would reach the
     * wrong operation on the receiving side.
     */
    private static final Operation[] operations = {
	new Operation("void createTask(java.lang.String)"),
	new Operation("void deregisterTaskListener(java.lang.String)"),
	new Operation("void executeTask(java.lang.String)"),
	new Operation("java.lang.String executeTask(java.lang.String, int)"),
	new Operation("void executeTemplateTask(java.lang.String, java.util.Properties)"),
	new Operation("java.lang.String getDeviceConfiguration(java.lang.String)"),
	new Operation("java.util.Vector getDevices(java.lang.String)"),
	new Operation("java.util.Vector getPendingDevices(java.lang.String)"),
	new Operation("java.util.Vector getPendingTasks()"),
	new Operation("java.lang.String getStatus(java.lang.String)"),
	new Operation("java.lang.String getStatus(java.lang.String, java.lang.String)"),
	new Operation("java.lang.String getTask(java.lang.String)"),
	new Operation("void registerTaskListener(java.lang.String, com.adventnet.management.config.ConfigTaskListener)"),
	new Operation("void removeTask(java.lang.String)"),
	new Operation("void retainSession()"),
	new Operation("void terminateSession()")
    };
    
    /**
     * This hash is sent with every call made on the operations-array path. The receiving side
     * compares it against its own interface hash and rejects the call on a mismatch. Each newCall
     * below passes it.
     */
    private static final long interfaceHash = 1113226944299290244L;
    
    /**
     * Fixed so that serialized instances of this stub keep matching this class as long as the
     * value is unchanged.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Written once by the static initializer and only read afterwards; true selects the reflective
     * invoke path in every method below.
     */
    private static boolean useNewInvoke;
    /**
     * Each field is filled only when useNewInvoke is set, and only read under that flag. The
     * numeric suffix matches the operation's index in the operations array.
     */
    private static java.lang.reflect.Method $method_createTask_0;
    private static java.lang.reflect.Method $method_deregisterTaskListener_1;
    private static java.lang.reflect.Method $method_executeTask_2;
    private static java.lang.reflect.Method $method_executeTask_3;
    private static java.lang.reflect.Method $method_executeTemplateTask_4;
    private static java.lang.reflect.Method $method_getDeviceConfiguration_5;
    private static java.lang.reflect.Method $method_getDevices_6;
    private static java.lang.reflect.Method $method_getPendingDevices_7;
    private static java.lang.reflect.Method $method_getPendingTasks_8;
    private static java.lang.reflect.Method $method_getStatus_9;
    private static java.lang.reflect.Method $method_getStatus_10;
    private static java.lang.reflect.Method $method_getTask_11;
    private static java.lang.reflect.Method $method_registerTaskListener_12;
    private static java.lang.reflect.Method $method_removeTask_13;
    private static java.lang.reflect.Method $method_retainSession_14;
    private static java.lang.reflect.Method $method_terminateSession_15;
    
    /*
     * Classes loaded lazily for the reflective method lookups.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class deviceConfigurationAPIClass;
    static Class stringClass;
    static Class propertiesClass;
    static Class configTaskListenerClass;
    
    static {
	// If RemoteRef has no four-argument invoke, this getMethod throws NoSuchMethodException and
	// control jumps to the catch, skipping every Method lookup below.
	try {
	    // Probe for the newer RemoteRef.invoke(Remote, Method, Object[], long) API
	    (remoteRefClass != null ? remoteRefClass : (remoteRefClass = loadClass("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] {(remoteClass != null ? remoteClass : (remoteClass = loadClass("java.rmi.Remote"))), (methodClass != null ? methodClass : (methodClass = loadClass("java.lang.reflect.Method"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;"))), Long.TYPE});
	    // Set before the lookups run.
	    useNewInvoke = true;
	    // Each ternary loads a class on first use and stores it in its static field, so later
	    // lookups reuse the cached Class instead of loading it again.
	    $method_createTask_0 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("createTask", new Class[] { ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass) });
	    $method_deregisterTaskListener_1 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("deregisterTaskListener", new Class[] { ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass) });
	    $method_executeTask_2 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("executeTask", new Class[] { ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass) });
	    // Integer.TYPE is the Class for primitive int, which matches the int parameter;
	    // Integer.class would not match, and getMethod would fail.
	    $method_executeTask_3 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("executeTask", new Class[] { ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass), Integer.TYPE });
	    $method_executeTemplateTask_4 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("executeTemplateTask", new Class[] { ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass), ((propertiesClass == null) ? (propertiesClass = loadClass("java.util.Properties")) : propertiesClass) });
	    $method_getDeviceConfiguration_5 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("getDeviceConfiguration", new Class[] { ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass) });
	    $method_getDevices_6 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("getDevices", new Class[] { ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass) });
	    $method_getPendingDevices_7 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("getPendingDevices", new Class[] { ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass) });
	    // An empty parameter array selects the no-argument getPendingTasks.
	    $method_getPendingTasks_8 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("getPendingTasks", new Class[] {});
	    $method_getStatus_9 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("getStatus", new Class[] { ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass) });
	    // The two-String parameter list picks the second getStatus overload rather than the
	    // one-argument form looked up just above.
	    $method_getStatus_10 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("getStatus", new Class[] { ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass), ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass) });
	    $method_getTask_11 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("getTask", new Class[] { ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass) });
	    $method_registerTaskListener_12 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("registerTaskListener", new Class[] { ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass), ((configTaskListenerClass == null) ? (configTaskListenerClass = loadClass("com.adventnet.management.config.ConfigTaskListener")) : configTaskListenerClass) });
	    $method_removeTask_13 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("removeTask", new Class[] { ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass) });
	    $method_retainSession_14 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("retainSession", new Class[] {});
	    $method_terminateSession_15 = ((deviceConfigurationAPIClass == null) ? (deviceConfigurationAPIClass = loadClass("com.adventnet.management.config.DeviceConfigurationAPI")) : deviceConfigurationAPIClass).getMethod("terminateSession", new Class[] {});
	}
	catch (NoSuchMethodException nosuchmethodexception) {
	    // Fallback: the Method fields stay null, and every call goes through newCall with an
	    // operation index and interfaceHash.
	    useNewInvoke = false;
	}
    }
    
    /**
     * Creates a stub with no RemoteRef of its own; the inherited ref must be supplied before any
     * call, as RemoteObject's deserialization does.
     */
    public DeviceConfigurationAPIImpl_Stub() {}
    
    /**
     * The usual construction: the given ref carries every call made by the methods below.
     */
    public DeviceConfigurationAPIImpl_Stub(RemoteRef ref) { super(ref); }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError. When that error is thrown inside the
     * static initializer, it surfaces as ExceptionInInitializerError, and the class cannot be
     * used.
     */
    static Class loadClass(String className) {
	try { return Class.forName(className); }
	catch (ClassNotFoundException ex) {throw new NoClassDefFoundError(ex.getMessage());}
    }
    
    /**
     * Every method follows this shape. It picks the path by useNewInvoke, sends the call, then
     * runs a catch chain that rethrows RuntimeException, RemoteException and the declared checked
     * exceptions unchanged. Anything else is wrapped in UnexpectedException.
     */
    public void createTask(String p0)
	throws ConfigException, TaskExistsException, UserTransactionException, RemoteException {
	try {
	    if (useNewInvoke) {
		// The long argument is this method's hash; RemoteRef.invoke sends it so the receiving side
		// can identify which method to run.
		ref.invoke(this, $method_createTask_0, new Object[] { p0 },
			   -3784811761395604423L);
	    }
	    else 
		{
		    // Index 0 selects the createTask entry in operations; interfaceHash goes with it for
		    // the interface check.
		    RemoteCall call = ref.newCall(this, operations, 0,
						  interfaceHash);
		    try {
			ObjectOutput out = call.getOutputStream();
			// Arguments are written in declared order; the receiving side reads them back in the
			// same order, so the two must stay in step.
			out.writeObject(p0);
		    }
		    catch (IOException ioexception) {
			// MarshalException is a RemoteException, so it passes unchanged through the
			// RemoteException catch below rather than being wrapped.
			throw new MarshalException("error marshalling arguments",
						   ioexception);
		    }
		    // Sends the call and waits for the reply; an exception raised by the remote method is
		    // rethrown from here and reaches the catch chain.
		    ref.invoke(call);
		    // Releases the call once invoke has returned normally.
		    ref.done(call);
		}
	}
	catch (RuntimeException e) {
	    // Caught first so unchecked exceptions, including a ClassCastException from a result cast,
	    // reach the caller as they are instead of being wrapped at the final catch.
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ConfigException e) {
	    throw e;
	}
	catch (TaskExistsException e) {
	    throw e;
	}
	catch (UserTransactionException e) {
	    throw e;
	}
	catch (Exception ex) {
	    // Reached only by checked exceptions outside the declared list, for example one the remote
	    // side threw that this interface method does not declare.
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * Only RemoteException is declared, so any other checked exception from the call ends up
     * wrapped in UnexpectedException.
     */
    public void deregisterTaskListener(String p0)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_deregisterTaskListener_1,
			   new Object[] { p0 }, -1836333205212624364L);
	    }
	    else 
		{
		    RemoteCall call = ref.newCall(this, operations, 1,
						  interfaceHash);
		    try {
			ObjectOutput out = call.getOutputStream();
			out.writeObject(p0);
		    }
		    catch (IOException ioexception) {
			throw new MarshalException("error marshalling arguments",
						   ioexception);
		    }
		    ref.invoke(call);
		    ref.done(call);
		}
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * Same shape as createTask, with four application exceptions passed through unchanged instead
     * of wrapped.
     */
    public void executeTask(String p0)
	throws ConfigException, InvalidTaskException, TaskExistsException,
	       TaskNotFoundException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_executeTask_2, new Object[] { p0 },
			   -6046887550716338382L);
	    }
	    else 
		{
		    RemoteCall call = ref.newCall(this, operations, 2,
						  interfaceHash);
		    try {
			ObjectOutput out = call.getOutputStream();
			out.writeObject(p0);
		    }
		    catch (IOException ioexception) {
			throw new MarshalException("error marshalling arguments",
						   ioexception);
		    }
		    ref.invoke(call);
		    ref.done(call);
		}
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ConfigException e) {
	    throw e;
	}
	catch (InvalidTaskException e) {
	    throw e;
	}
	catch (TaskExistsException e) {
	    throw e;
	}
	catch (TaskNotFoundException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * Example: executeTask("t", 5) sends Object[]{"t", Integer 5} on the reflective path. On the
     * stream path it writes "t" with writeObject and then 5 as a raw int with writeInt.
     */
    public String executeTask(String p0, int p1)
	throws ConfigException, InvalidTaskException, TaskExistsException,
	       TaskNotFoundException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_executeTask_3,
				 new Object[] { p0, Integer.valueOf(p1) },
				 -1302580361728005078L);
		// A reply that is not a String raises ClassCastException, which the RuntimeException catch
		// passes through unwrapped.
		return (String) object;
	    }
	    // No else is needed because the reflective branch has already returned.
	    RemoteCall call = ref.newCall(this, operations, 3,
					  interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(p0);
		// The int travels unboxed on this path, so the receiving side must read it with readInt in
		// this position.
		out.writeInt(p1);
	    }
	    catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(call);
	    // The return value can only be read after invoke has completed and before done releases
	    // the call.
	    try {
		return (String) call.getInputStream().readObject();
	    }
	    catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    }
	    catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    }
	    finally {
		// In finally so the call is released whether reading succeeds, fails with IOException, or
		// fails with ClassNotFoundException.
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ConfigException e) {
	    throw e;
	}
	catch (InvalidTaskException e) {
	    throw e;
	}
	catch (TaskExistsException e) {
	    throw e;
	}
	catch (TaskNotFoundException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * The Properties argument is serialized whole with writeObject after the String, so the
     * receiving side gets its own copy.
     */
    public void executeTemplateTask(String p0, Properties p1)
	throws ConfigException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_executeTemplateTask_4,
			   new Object[] { p0, p1 }, 686453698899232622L);
	    }
	    else 
		{
		    RemoteCall call = ref.newCall(this, operations, 4,
						  interfaceHash);
		    try {
			ObjectOutput out = call.getOutputStream();
			out.writeObject(p0);
			out.writeObject(p1);
		    }
		    catch (IOException ioexception) {
			throw new MarshalException("error marshalling arguments",
						   ioexception);
		    }
		    ref.invoke(call);
		    ref.done(call);
		}
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ConfigException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * Same read-a-String-reply shape as executeTask(String, int), with ConfigException and
     * TaskNotFoundException passed through unchanged.
     */
    public String getDeviceConfiguration(String p0)
        throws ConfigException,TaskNotFoundException,RemoteException                                              
	{
	    try
		{
		    if(useNewInvoke)
			{
			    Object obj=ref.invoke(this,$method_getDeviceConfiguration_5,new Object[]{p0},-4629872463469137847L);
			    return (String)obj;
			}
		    RemoteCall call=ref.newCall(this,operations,5,interfaceHash);
		    try
			{
			    ObjectOutput out=call.getOutputStream();
			    out.writeObject(p0);
			}
		    catch(IOException ioexception)
			{
			    throw new MarshalException("error marshalling arguments",ioexception);
			}
		    ref.invoke(call);
		    try
			{
			    // ClassNotFoundException here means the reply's class could not be resolved
			    // locally; it becomes UnmarshalException, a RemoteException.
			    return (String)call.getInputStream().readObject();
			}
		    catch(IOException ioexception)
			{
			    throw new UnmarshalException("error unmarshalling return",ioexception);
			}
		    catch(ClassNotFoundException classnotfoundexception)
			{
			    throw new UnmarshalException("error unmarshalling return",classnotfoundexception);
			}
		    finally 
			{
			    ref.done(call);
			}
		}catch(RuntimeException e)
		    {
			throw e;
		    }catch(RemoteException e)
			{
			    throw e;
			}
		catch(ConfigException e)
		    {
			throw e;
		    }
		catch(TaskNotFoundException e)
                    {   
                        throw e;
                    }
		
		catch(Exception ex)
		    {
			throw new UnexpectedException("undeclared checked exception",ex);
		    }
	}

    /**
     * The reply is cast to a raw Vector; element types are not checked here.
     */
    public Vector getDevices(String p0)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_getDevices_6,
				 new Object[] { p0 }, -3868486874478906162L);
		return (Vector) object;
	    }
	    RemoteCall call = ref.newCall(this, operations, 6,
					  interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(p0);
	    }
	    catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(call);
	    try {
		return (Vector) call.getInputStream().readObject();
	    }
	    catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    }
	    catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * Same as getDevices except for the operation index 7 and its own method hash.
     */
    public Vector getPendingDevices(String p0)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_getPendingDevices_7,
				 new Object[] { p0 }, 2874088546120035506L);
		return (Vector) object;
	    }
	    RemoteCall call = ref.newCall(this, operations, 7,
					  interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(p0);
	    }
	    catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(call);
	    try {
		return (Vector) call.getInputStream().readObject();
	    }
	    catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    }
	    catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * A no-argument call: the reflective path passes null for the argument array, and the stream
     * path writes nothing before invoking.
     */
    public Vector getPendingTasks()
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_getPendingTasks_8, null,
				 8240123007974347301L);
		return (Vector) object;
	    }
	    RemoteCall call = ref.newCall(this, operations, 8,
					  interfaceHash);
	    // No output stream is opened, because there are no arguments to marshal.
	    ref.invoke(call);
	    try {
		return (Vector) call.getInputStream().readObject();
	    }
	    catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    }
	    catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * One-argument getStatus at index 9. The two-argument overload below is told apart only by its
     * index 10 and its different method hash.
     */
    public String getStatus(String p0)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_getStatus_9,
				 new Object[] { p0 }, -6196225113709580999L);
		return (String) object;
	    }
	    RemoteCall call = ref.newCall(this, operations, 9,
					  interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(p0);
	    }
	    catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(call);
	    try {
		return (String) call.getInputStream().readObject();
	    }
	    catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    }
	    catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * Both Strings are written in order, p0 first and then p1, matching the two-String parameter
     * list looked up for $method_getStatus_10.
     */
    public String getStatus(String p0, String p1)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_getStatus_10,
				 new Object[] { p0, p1 }, -3276918522488781049L);
		return (String) object;
	    }
	    RemoteCall call = ref.newCall(this, operations, 10,
					  interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(p0);
		out.writeObject(p1);
	    }
	    catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(call);
	    try {
		return (String) call.getInputStream().readObject();
	    }
	    catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    }
	    catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * Declares ConfigException, TaskNotFoundException and UserTransactionException; all three pass
     * through unchanged, while other checked exceptions are wrapped.
     */
    public String getTask(String p0)
	throws ConfigException, TaskNotFoundException, UserTransactionException,
	       RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_getTask_11, new Object[] { p0 },
				 4142750967520313832L);
		return (String) object;
	    }
	    RemoteCall call = ref.newCall(this, operations, 11,
					  interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(p0);
	    }
	    catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(call);
	    try {
		return (String) call.getInputStream().readObject();
	    }
	    catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    }
	    catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ConfigException e) {
	    throw e;
	}
	catch (TaskNotFoundException e) {
	    throw e;
	}
	catch (UserTransactionException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * How p1 travels depends on its runtime type: RMI marshalling sends an exported Remote object
     * as its stub and other Serializable objects as a copy.
     */
    public void registerTaskListener(String p0, ConfigTaskListener p1)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_registerTaskListener_12,
			   new Object[] { p0, p1 }, -2018652315201919182L);
	    }
	    else 
		{
		    RemoteCall call = ref.newCall(this, operations, 12,
						  interfaceHash);
		    try {
			ObjectOutput out = call.getOutputStream();
			out.writeObject(p0);
			out.writeObject(p1);
		    }
		    catch (IOException ioexception) {
			throw new MarshalException("error marshalling arguments",
						   ioexception);
		    }
		    ref.invoke(call);
		    ref.done(call);
		}
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * Void call that passes ConfigException and UserTransactionException through unchanged;
     * nothing is read back after invoke.
     */
    public void removeTask(String p0)
	throws ConfigException, UserTransactionException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeTask_13, new Object[] { p0 },
			   5948053330821666120L);
	    }
	    else 
		{
		    RemoteCall call = ref.newCall(this, operations, 13,
						  interfaceHash);
		    try {
			ObjectOutput out = call.getOutputStream();
			out.writeObject(p0);
		    }
		    catch (IOException ioexception) {
			throw new MarshalException("error marshalling arguments",
						   ioexception);
		    }
		    ref.invoke(call);
		    ref.done(call);
		}
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ConfigException e) {
	    throw e;
	}
	catch (UserTransactionException e) {
	    throw e;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * No arguments and no return value, so on the stream path neither stream is touched; the call
     * is just opened, invoked and released.
     */
    public void retainSession() throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_retainSession_14, null,
			   -887120452563877213L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 14,
					      interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
    /**
     * Same no-argument, no-result shape as retainSession, at index 15 with its own method hash.
     */
    public void terminateSession() throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_terminateSession_15, null,
			   -164979777838476479L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 15,
					      interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception",
					  ex);
	}
    }
    
}

/*
 * Exposes the native agent client library to Java: a static block loads the library and runs a
 * one-time native setup, and each public method forwards its arguments to a matching native method
 * and returns that method's int result unchanged. Results share one code space: negative values
 * for local or connection failures (NOCONNECTION, TIMEOUT, FAILURE), 0 for success, and YES
 * through UNRESOLVED for decisions. Most wrappers first check the shared handle field and return
 * NOCONNECTION while it is 0, so they reach the native layer only while it is nonzero. unInit and
 * finalize set it back to 0. Results such as attributes and token text come back through the
 * AttributeList, StringBuffer and BinaryBuffer arguments the caller passes in.
 */
package talbevel.siteminder.javaagent;

/**
 * Wrapper class which implements the native JNI methods against the AgentAPI c bindings.
 */

public class AgentAPI {
  /**
   * Connection has not yet been made.
   */
  public final static int NOCONNECTION = -3;
  /**
   * Waiting for server response.
   */

  public final static int TIMEOUT = -2;
  /**
   * Failed.
   */
  public final static int FAILURE = -1;
  /**
   * Connection established and succeeded.
   */
  public final static int SUCCESS = 0;
  /**
   * Used as a placeholder for AuthorizeEx
   */
  public final static int YES = 1;
  /**
   * Used as a placeholder for AuthorizeEx
   */
  public final static int NO = 2;
  /**
   * Used as a placeholder for AuthorizeEx
   */
  public final static int CHALLENGE = 3;
  /**
   * Used as a placeholder for AuthorizeEx
   */
  public final static int UNRESOLVED = 4;
  /**
   * Anonymous login.
   */
  public final static int CRED_NONE = 0x00000000;
  /**
   * Basic authencation with username/password.
   */
  public final static int CRED_BASIC = 0x00000001;
  /**
   * Digest authentication.
   */
  public final static int CRED_DIGEST = 0x00000002;
  /**
   * Firm PKI certificate authentication.
   */
  public final static int CRED_X509CERT = 0x00000004;
  /**
   * Firm PKI certificate authentication using certificate's subject DN.
   */
  public final static int CRED_X509CERT_USERDN = 0x00000008;
  /**
   * Firm PKI certificate authentication using certificate's issuer DN.
   */
  public final static int CRED_X509CERT_ISSUERDN = 0x00000010;
  /**
   * Certificate or Basic authentication required.
   */
  public final static int CRED_CERT_OR_BASIC = 0x00000020;
  /**
   * Windows NT challenge/response authentication.
   */
  public final static int CRED_NT_CHAL_RESP = 0x00000040;
  /**
   * Certificate or Forms authentication required.
   */
  public final static int CRED_CERT_OR_FORM = 0x00000080;
  /**
   * XML document DTD-mapped authentication.
   */
  public final static int CRED_XML_DOCUMENT_MAPPED = 0x00000100;
  /**
   * XML document digitally signed authentication.
   */
  public final static int CRED_XML_DSIG = 0x00000200;
  /**
   * XML document digitally signed and XKMS-verified authentication.
   */
  public final static int CRED_XML_DSIG_XKMS = 0x00000400;
  /**
   * OASIS SAML authentication.
   */
  public final static int CRED_SAML = 0x00000800;
  /**
   * Require secure SSL connection
   */
  public final static int CRED_SSLREQUIRED = 0x01000000;
  /**
   * Require HTML form POST
   */
  public final static int CRED_FORMREQUIRED = 0x02000000;
  /**
   * All user can save creds
   */
  public final static int CRED_ALLOWSAVECREDS = 0x04000000;
  /**
   * Federation metadata required for authentication
   */
  public final static int CRED_METADATA_REQUIRED = 0x20000000;

  /**
   * Name of Authentication Directory
   */
  public final static int ATTR_AUTH_DIR_NAME = 213;
  /**
   * Name of Authenticatino Directory Server
   */
  public final static int ATTR_AUTH_DIR_SERVER = 214;
  /**
   * Namespace of the Authentication Directory
   */
  public final static int ATTR_AUTH_DIR_NAMESPACE = 215;
  /**
   * User Message Response Attribute
   */
  public final static int ATTR_USERMSG = 216;
  /**
   * DN of the User
   */
  public final static int ATTR_USERDN = 218;
  /**
   * Authentication Directory ObjectId of the user
   */
  public final static int ATTR_AUTH_DIR_OID = 151;
  /**
   * Universal Id associated with the user
   */
  public final static int ATTR_USERUNIVERSALID = 152;
  /**
   * User Identity Spec
   */
  public final static int ATTR_IDENTITYSPEC = 156;
  /**
   * The start session time
   */
  public final static int ATTR_STARTSESSIONTIME = 154;
  /**
   * The last session time
   */
  public final static int ATTR_LASTSESSIONTIME = 155;
  /**
   * Device Name associated with the user
   */
  public final static int ATTR_DEVICENAME = 200;
  /**
   * Session Id associated with the user
   */
  public final static int ATTR_SESSIONID = 205;
  /**
   * Client Ip associated with the user
   */
  public final static int ATTR_CLIENTIP = 208;
  /**
   * Session Spec
   */
  public final static int ATTR_SESSIONSPEC = 209;
  /**
   * UserName
   */
  public final static int ATTR_USERNAME = 210;
  /**
   * Idle Session Timeout
   */
  public final static int ATTR_IDLESESSIONTIMEOUT = 225;
  /**
   * Max Session Timeout
   */
  public final static int ATTR_MAXSESSIONTIMEOUT = 226;
  /**
   * Affiliate Key Update
   */
  public final static int AFFILIATE_KEY_UPDATE = 189;
  /**
   * Agent Key Update Next
   */
  public final static int AGENT_KEY_UPDATE_NEXT = 190;
  /**
   * Agent Key Update Last
   */
  public final static int AGENT_KEY_UPDATE_LAST = 191;
  /**
   * Agent Key Update Current
   */
  public final static int AGENT_KEY_UPDATE_CURRENT = 192;
  /**
   * Agent Key Update Persistent
   */
  public final static int AGENT_KEY_UPDATE_PERSISTENT = 193;
  /**
   * Cache Flush All
   */
  public final static int CACHE_FLUSH_ALL = 194;
  /**
   * Cache Flush All Users
   */
  public final static int CACHE_FLUSH_ALL_USERS = 195;
  /**
   * Cache Flush This User
   */
  public final static int CACHE_FLUSH_THIS_USER = 196;
  /**
   * Cache Flush All Realms
   */
  public final static int CACHE_FLUSH_ALL_REALMS = 197;
  /**
   * Cache Flush This Realm
   */
  public final static int CACHE_FLUSH_THIS_REALM = 198;
  /**
   * The Status Message
   */
  public final static int ATTR_STATUS_MESSAGE = 158;
  /**
   * Service Data field
   */
  public final static int ATTR_SERVICE_DATA = 164;
  public final static int CERT_HASH_SIZE = 20;
  /**
   * Authorization Service
   */
  public final static int AZ_SERVER = 0;
  /**
   * Authentication Service
   */
  public final static int AUTH_SERVER = 1;
  /**
   * Accounting Service
   */
  public final static int ACCT_SERVER = 2;

  /**
   * Unique Id used to reference the agent within the JNI layer of code.
   */

  protected int handle = 0;

  static final int VERSION = 0x500;

  /**
   * Request and response flags are separate sets that both use 0 for none, so a 1 or a 2 means
   * something different depending on which list it is used with.
   */
  public final static int SM_AGENTAPI_REQATTR_FLAGS_NONE = 0;
  public final static int SM_AGENTAPI_REQATTR_FLAGS_DELETE = 1;
  public final static int SM_AGENTAPI_RESPATTR_FLAGS_NONE = 0;
  public final static int SM_AGENTAPI_RESPATTR_FLAGS_UNRESOLVED = 2;
  /**
   * Static initializer block which loads the native library and initializes the JNI layer of code.
   */
  static {
    // Loading and setup sit in separate try blocks that catch Throwable, so any failure is only
    // printed to standard output and never stops the class from loading.
    try
    {
      // Maps the name to the platform's file name, for example libsmjavaagentapi.so on Linux or
      // smjavaagentapi.dll on Windows, and searches java.library.path; if the file is not found,
      // an UnsatisfiedLinkError is thrown and caught below.
      System.loadLibrary("smjavaagentapi");
    }
    catch (Throwable t)
    {
      // If loading failed, nothing is bound to the native methods, so initialize() below and every
      // later native call will throw UnsatisfiedLinkError.
      System.out.println("FATAL ERROR: Exception from System.loadLibrary(smjavaagentapi) " + t.toString());
    }

    try
    {
      // Runs once per class load, before any AgentAPI instance exists, so the native layer is set
      // up before the first instance method can be called.
      initialize();
    }
    catch (Throwable e)
    {
      // Callers get no exception from the static block; a setup failure shows up only here on
      // standard output and in the behaviour of later calls.
      System.out.println("FATAL ERROR: Exception from AgentAPI.initialize() " + e.toString());
    }
  }

  /**
   * Static because it runs from the static block, where there is no instance; every other native
   * method here is an instance method and so receives this object, including its handle field.
   */
  private static native void initialize();

  /**
   * These native methods are protected, so a subclass can call them directly and skip the handle
   * check that the public wrappers apply.
   */
  protected native int javaagent_api_init(InitDef InitDef);

  protected native int javaagent_api_unInit();

  /**
   * isProtected, login and validate all take the same resource context and realm; login and
   * validate also take credentials, a SessionDef and a response AttributeList.
   */
  protected native int javaagent_api_isProtected(String AgentName, ResourceContextDef ResourceContext,
                                                 RealmDef Realm);

  protected native int javaagent_api_login(String AgentName, ResourceContextDef ResourceContext, RealmDef Realm,
                                           UserCredentials Credentials, SessionDef Session, AttributeList ResponseAttributes);

  protected native int javaagent_api_validate(String AgentName, ResourceContextDef ResourceContext, RealmDef Realm,
                                              UserCredentials Credentials, SessionDef Session, AttributeList ResponseAttributes);

  /**
   * The callee can append to the two StringBuffer arguments in place, and that is how text results
   * reach the caller; authorize passes null for both of them and for TransientSession.
   */
  protected native int javaagent_api_authorizeEx(String AgentName, String Action, ResourceContextDef ResourceContext,
                                                 RealmDef Realm, SessionDef Session, AttributeList ResponseAttributes, StringBuffer ResponseAttributesAsString,
                                                 StringBuffer PolicyResponseAttributesAsString, Boolean TransientSession);

  protected native int javaagent_api_transact(int operation, BinaryBuffer data);

  protected native int javaagent_api_doManagement(ManagementContextDef ManagementContext, AttributeList UserAttributes);

  /**
   * Certificate is the input and CertificateHash is the buffer that receives the result.
   */
  protected native int javaagent_api_makeCertificateHash(BinaryBuffer Certificate, BinaryBuffer CertificateHash);

  /**
   * logout, audit, updateAttributes, tunnel and getAgentConfig receive the handle as an explicit
   * argument; the other native methods receive only this object.
   */
  protected native int javaagent_api_logout(int Handle, String AgentName, SessionDef Session);

  protected native int javaagent_api_audit(int Handle, String AgentName, String Action,
                                           ResourceContextDef ResourceContext, RealmDef Realm, SessionDef Session);

  protected native int javaagent_api_updateAttributes(int Handle, String AgentName, String MgmtActionCode,
                                                      ResourceContextDef ResourceContext, RealmDef Realm, SessionDef Session, AttributeList RequestAttributes,
                                                      AttributeList ResponseAttributes);

  /**
   * Takes no arguments; its wrapper returns the value as a size, so that value shares the int
   * result with the negative status codes.
   */
  protected native int javaagent_api_getMaxTunnelBufSize();

  protected native int javaagent_api_tunnel(int Handle, short ServiceCode, String AgentName, String Action,
                                            ResourceContextDef ResourceContext, TunnelServiceRequest Service,
                                            AttributeList ResponseAttributes);

  protected native int javaagent_api_getMaxTransactBufSize();

  protected native int javaagent_api_getConfig(InitDef InitDef, String Section, String Key);

  protected native int javaagent_api_getAgentConfig(int Handle, String AgentName, AttributeList ResponseAttributes);

  /**
   * The three session-variable native methods share one shape: a ticket string, a resource
   * context, a list of names and a list for the results.
   */
  protected native int javaagent_api_getSessionVariables(String SessionTicket, ResourceContextDef ResourceContext,
                                                         AttributeList VariableListNames, AttributeList ResponseAttributes);

  protected native int javaagent_api_setSessionVariables(String SessionTicket, ResourceContextDef ResourceContext,
                                                         AttributeList VariableListNames, AttributeList ResponseAttributes);

  protected native int javaagent_api_delSessionVariables(String SessionTicket, ResourceContextDef ResourceContext,
                                                         AttributeList VariableListNames, AttributeList ResponseAttributes);

  /**
   * createSSOToken and decodeSSOToken write the token text into the supplied StringBuffer, and
   * their wrappers do not check the handle.
   */
  protected native int javaagent_api_createSSOToken(SessionDef Session, AttributeList ResponseAttributes,
                                                    StringBuffer ResultData);

  /**
   * NoVerifyFlag is the int form of decodeSSOToken's NoVerify: 1 for true and 0 for false.
   */
  protected native int javaagent_api_decodeSSOToken(String InboundData, TokenDescriptor TokenType,
                                                    AttributeList ResponseAttributes, int NoVerifyFlag, StringBuffer ResultData);

  /**
   * This method initializes the native AgentAPI using a <code>InitDef</code> object.
   *
   * @param initdef An <code>InitDef</code> object
   * @return int The return code of the operation: 0=success
   */
  public int init(final InitDef initdef)
  {
    // There is no handle check here, unlike most wrappers, so the call reaches the native layer
    // even while handle is 0. It passes the InitDef's server list, host name, shared secret and
    // failover flag.
    return javaagent_api_init(initdef);
  }

  /**
   * This method closes and unintializes the native AgentAPI agent client library.
   *
   * @return int The return code of the operation: 0=success
   */
  public int unInit()
  {
    // Returns NOCONNECTION (-3) without a native call when handle is already 0. So calling unInit
    // twice, or finalize after unInit, reaches javaagent_api_unInit only once.
    if (handle == 0)
      return NOCONNECTION;

    int nRet;

    nRet = javaagent_api_unInit();
    // The handle is cleared whatever nRet says, so after any unInit every guarded wrapper returns
    // NOCONNECTION, even if the native teardown failed.
    handle = 0;

    // On the first call this is the native teardown code, not a value set by the Java code.
    return nRet;
  }

  /**
   * Determines if a resource is protected by a policy.
   *
   * @param AgentName       The name of the agent installed on the web server instance.
   * @param ResourceContext A <code>ResourceContextDef</code> class instance which describes the resource being protected.
   * @param Realm           A <code>RealmDef</code> class instance which identifies the realm the resource resides in.
   * @return int The return code of the operation: 0=success
   */
  public int isProtected(final String AgentName, ResourceContextDef ResourceContext, final RealmDef Realm)
  {
    int nRet = YES;

    // This is the guard the wrappers share: while handle is 0 the call ends here with NOCONNECTION
    // (-3), and the arguments are never examined or passed on.
    if (handle == 0)
        return NOCONNECTION;

    // The int from the native layer is returned unchanged, with no mapping onto the class
    // constants.
    nRet = javaagent_api_isProtected(AgentName, ResourceContext, Realm);

    return nRet;

  }

  /**
   * Authenticates a user and logs them into the policy server. This function attempts to authenticate a user with the credential
   * provided in the <code>Credentials</code> parameter. If authentication is sucessful, this function then logs in the user to
   * the policy server.
   *
   * @param AgentName         Agent Name
   * @param ResourceContext   A <code>ResourceContextDef</code> class instance which describes the resource being protected.
   * @param Realm             A <code>RealmDef</code> class instance which identifies the realm the resource resides in.
   * @param Credentials       The UserCredentials object which contains user credentials
   * @param Session           The SessionDef object which the user session information
   * @param ResponseAttributes The AttributeList which contains the realm response attributes
   * @return int The return code of the operation: 0=success
   */
  public int login(String AgentName, ResourceContextDef ResourceContext, RealmDef Realm,
      UserCredentials Credentials, SessionDef Session, AttributeList ResponseAttributes)
  {
    int nRet = YES;

    if (handle == 0)
        return NOCONNECTION;

    // Session and ResponseAttributes are the caller's own objects, so anything the native call
    // stores in them is visible to the caller after the call returns.
    nRet = javaagent_api_login(AgentName, ResourceContext, Realm, Credentials, Session, ResponseAttributes);

    return nRet;
  }


  /**
   * Validates a user session that exists on the web agent using thier respective credentials.
   *
   * @param AgentName          Agent Name
   * @param ResourceContext    A <code>ResourceContextDef</code> class instance which describes the resource being protected.
   * @param Realm              A <code>RealmDef</code> class instance which identifies the realm the resource resides in.
   * @param Credentials        The UserCredentials object which contains user credentials
   * @param Session            The SessionDef object which the user session information
   * @param ResponseAttributes The AttributeList which contains the realm response attributes
   * @return int The return code of the operation: 0=success
   */
  public int validate(final String AgentName, ResourceContextDef ResourceContext, RealmDef Realm,
      UserCredentials Credentials, SessionDef Session, AttributeList ResponseAttributes)
  {
    int nRet = YES;

    if (handle == 0)
        return NOCONNECTION;

    // Same arguments and guard as login; the only difference visible here is which native entry
    // point is called.
    nRet = javaagent_api_validate(AgentName, ResourceContext, Realm, Credentials, Session, ResponseAttributes);

    return nRet;
  }

  /**
   * Determines sucessful access to a resource and if authorized, returns an attributelist.
   *
   * @param AgentName          Agent Name
   * @param ActionCode         The action (GET, POST, etc.) the user is allowed to use on the resource.
   * @param ResourceContext    A <code>ResourceContextDef</code> class instance which describes the resource being protected.
   * @param Realm              A <code>RealmDef</code> class instance which identifies the realm the resource resides in.
   * @param Session            The SessionDef object which the user session information
   * @param UserAttributes     The AttributeList which contains the realm response attributes
   * @return int The return code of the operation: 0=success
   */
  public int authorize(final String AgentName, final String ActionCode, final ResourceContextDef ResourceContext,
      final RealmDef Realm, final SessionDef Session, final AttributeList UserAttributes)
  {
    int nRet = NO;

    if (handle == 0)
        return NOCONNECTION;
    // authorize is authorizeEx with no text outputs: null goes to the native side for both
    // StringBuffers and for TransientSession, so only the return code and UserAttributes carry
    // results back.
    StringBuffer ResponseAttributesAsString = null;
    StringBuffer PolicyResponseAttributesAsString = null;
    Boolean TransientSession = null;

    nRet = javaagent_api_authorizeEx(AgentName, ActionCode, ResourceContext, Realm, Session, UserAttributes, ResponseAttributesAsString, PolicyResponseAttributesAsString, TransientSession);

    return nRet;
  }


  /**
   * Determines sucessful access to a resource and if authorized, returns an attributelist.
   *
   * @param AgentName          Agent Name
   * @param ActionCode         The action (GET, POST, etc.) the user is allowed to use on the resource.
   * @param ResourceContext    A <code>ResourceContextDef</code> class instance which describes the resource being protected.
   * @param Realm              A <code>RealmDef</code> class instance which identifies the realm the resource resides in.
   * @param Session            The SessionDef object which the user session information
   * @param UserAttributes     The AttributeList which contains the realm response attributes
   * @param ResponseAttributesAsString return the response attribute list
   * @param PolicyResponseAttributesAsString return the policy response attribute list
   * @param TransientSession  true if transient session is needed
   * @return int The return code of the operation: 0=success
   */
  public int authorizeEx(final String AgentName, final String ActionCode, final ResourceContextDef ResourceContext,
      final RealmDef Realm, final SessionDef Session, final AttributeList UserAttributes,
      StringBuffer ResponseAttributesAsString, final StringBuffer PolicyResponseAttributesAsString, Boolean TransientSession)
  {
    int nRet = NO;

    if (handle == 0)
        return NOCONNECTION;

    // The caller's buffers and flag go straight through; passing null for them gives the same call
    // that authorize makes.
    nRet = javaagent_api_authorizeEx(AgentName, ActionCode, ResourceContext, Realm, Session, UserAttributes, ResponseAttributesAsString, PolicyResponseAttributesAsString, TransientSession);

    return nRet;
  }

  /**
   * Administrative function that manages user sessions.
   *
   * @param ManagementContext  A <code>ManagementContextDef</code> class instance which sets the context of the management session.
   * @param UserAttributes     The AttributeList which contains the realm response attributes
   * @return int The return code of the operation: 0=success
   */
  public int doManagement(final ManagementContextDef ManagementContext, final AttributeList UserAttributes)
  {
    int nRet = NO;

    if (handle == 0)
        return NOCONNECTION;

    // The guard reads handle, but this native call does not receive it, unlike logout and audit.
    nRet = javaagent_api_doManagement(ManagementContext, UserAttributes);

    return nRet;
  }

  /**
   * Generalized transactional function which allows a program to directly interact with the data being passed back and forth between the policy server.
   *
   * @param operation     Operation to perform
   * @param data          BinaryBuffer to transact
   * @return int The return code of the operation: 0=success
   */
  public int transact(int operation, BinaryBuffer data)
  {
    int nRet = NO;

    if (handle == 0)
        return NOCONNECTION;

    // operation and data go to the native side unchecked; no range test is made on operation here.
    nRet = javaagent_api_transact(operation, data);

    return nRet;
  }

  /**
   * Generates a certificate hash
   *
   * @param Certificate     Certificate BinaryBuffer
   * @param CertificateHash BinaryBuffer Certificate Hash
   * @return int The return code of the operation: 0=success
   */
  public int makeCertificateHash(BinaryBuffer Certificate, BinaryBuffer CertificateHash)
  {
    int nRet = FAILURE;

    if (handle == 0)
        return NOCONNECTION;

    // The result goes into CertificateHash; no size check is made here on either buffer.
    nRet = javaagent_api_makeCertificateHash(Certificate, CertificateHash);

    return nRet;
  }

  /**
   * Logs a user our of a policy server.
   *
   * @param AgentName         Agent Name
   * @param Session           The SessionDef object which the user session information
   * @return int The return code of the operation: 0=success
   */
  public int logout(String AgentName, SessionDef Session)
  {
    int nRet = FAILURE;

    if (handle == 0)
        return NOCONNECTION;

    // Passes this.handle explicitly, along with the agent name and the session to end.
    nRet = javaagent_api_logout(handle, AgentName, Session);

    return nRet;
  }

  /**
   * Used to notify the policy server of an action performed by the agent.
   *
   * @param AgentName          Agent Name
   * @param ActionCode         The action (GET, POST, etc.) the user is allowed to use on the resource.
   * @param ResourceContext    A <code>ResourceContextDef</code> class instance which describes the resource being protected.
   * @param Realm              A <code>RealmDef</code> class instance which identifies the realm the resource resides in.
   * @param Session            The SessionDef object which the user session information
   * @return int The return code of the operation: 0=success
   */
  public int audit(final String AgentName, final String ActionCode, final ResourceContextDef ResourceContext,
      final RealmDef Realm, final SessionDef Session)
  {
    int nRet = FAILURE;

    if (handle == 0)
        return NOCONNECTION;

    // Passes handle explicitly, like logout; the return code is the only result, since none of the
    // arguments is an output list.
    nRet = javaagent_api_audit(handle, AgentName, ActionCode, ResourceContext, Realm, Session);

    return nRet;

  }

  /**
   * Allows the user attributes to be updated/changed without changing any data in the user account.
   *
   * @param AgentName               Agent Name
   * @param MgmtActionCode          Management action code
   * @param ResourceContext         A <code>ResourceContextDef</code> class instance which describes the resource being protected.
   * @param Realm                   A <code>RealmDef</code> class instance which identifies the realm the resource resides in.
   * @param Session                 The SessionDef object which the user session information
   * @param RequestAttributeList    Request attributes
   * @param ResponseAttributeList   Response attributes
   * @return int The return code of the operation: 0=success
   */
  public int updateAttributes(final String AgentName, final String MgmtActionCode,
      final ResourceContextDef ResourceContext, final RealmDef Realm, final SessionDef Session,
      AttributeList RequestAttributeList, AttributeList ResponseAttributeList)
  {
    int nRet = FAILURE;

    if (handle == 0)
        return NOCONNECTION;

    // RequestAttributeList carries the changes in, and ResponseAttributeList receives what the
    // native side returns.
    nRet = javaagent_api_updateAttributes(handle, AgentName, MgmtActionCode, ResourceContext, Realm, Session,
                                          RequestAttributeList, ResponseAttributeList);

    return nRet;
  }


  public int getMaxTunnelBufSize()
  {
    // Without a connection this returns -3, so a caller sizing a buffer must check for a negative
    // value first; for example, new byte[-3] would throw NegativeArraySizeException.
    int nRet = FAILURE;

    if (handle == 0)
        return NOCONNECTION;

    nRet = javaagent_api_getMaxTunnelBufSize();

    return nRet;
  }

  /**
   * Allows authorization decisions to be made remotely and the access control and retrieval of policy server attributes to be
   * remotely implemented.
   */
  public int tunnel(final short ServiceCode, final String AgentName, final String ActionCode,
      final ResourceContextDef ResourceContext, final TunnelServiceRequest Service, final AttributeList UserAttributes)
  {
    int nRet = FAILURE;

    if (handle == 0)
        return NOCONNECTION;

    // Passes handle and all the arguments unchanged; UserAttributes receives the response
    // attributes.
    nRet = javaagent_api_tunnel(handle, ServiceCode, AgentName, ActionCode, ResourceContext, Service, UserAttributes);

    return nRet;
  }

  public int getMaxTransactBufSize()
  {
    int nRet = FAILURE;

    if (handle == 0)
        return NOCONNECTION;

    // Same pattern as getMaxTunnelBufSize: a result of -3 means there is no connection, not a
    // size.
    nRet = javaagent_api_getMaxTransactBufSize();

    return nRet;
  }

  /**
   * Loads a configuration that is located on the web server instance.
   *
   * @param InitDef           An <code>InitDef</code> object which contains policy server properties.
   * @param Section           The configuration section to read.
   * @param Key               The configuration key.
   * @return int The return code of the operation: 0=success
   */
  public int getConfig(InitDef InitDef, String Section, String Key)
  {
      // There is no handle check, so configuration can be read before a connection exists.
      return javaagent_api_getConfig(InitDef, Section, Key);
  }

  /**
   * Gets the agent configuration from the server.
   *
   * @param AgentName         Agent Name
   * @param ServerConfig      <code>AttributeList</code> returned from the server containing configuration data.
   * @return int The return code of the operation: 0=success
   */
  public int getAgentConfig(String AgentName, AttributeList ServerConfig)
  {
    int nRet;

    if (handle == 0)
        return NOCONNECTION;

    // Passes handle explicitly; the native call fills ServerConfig.
    nRet = javaagent_api_getAgentConfig(handle, AgentName, ServerConfig);

    return nRet;
  }

  /**
   * Retrieves variable list names and values
   *
   * @param SessionTicket      Session Ticket
   * @param ResourceContext    A <code>ResourceContextDef</code> class instance which describes the resource being protected.
   * @param VariableListNames  An previously created attribute list containing attribute names to look for
   * @param Variables         returned attributelist of variable names/values
   * @return int The return code of the operation: 0=success
   */
  public int getSessionVariables(final String SessionTicket, final ResourceContextDef ResourceContext,
      final AttributeList VariableListNames, final AttributeList Variables)
  {
    int nRet = YES;

    if (handle == 0)
        return NOCONNECTION;

    // Variables receives the values for the names listed in VariableListNames.
    nRet = javaagent_api_getSessionVariables(SessionTicket, ResourceContext, VariableListNames, Variables);

    return nRet;
  }

  /**
   * Updates variable list names and values
   *
   * @param SessionTicket     Session Ticket
   * @param ResourceContext   A <code>ResourceContextDef</code> class instance which describes the resource being protected.
   * @param VariableListNames An previously created attribute list containing attribute names to look for
   * @param Variables         returned attributelist of variable names/values
   * @return int The return code of the operation: 0=success
   */
  public int setSessionVariables(final String SessionTicket, final ResourceContextDef ResourceContext,
      final AttributeList VariableListNames, final AttributeList Variables)
  {
    int nRet = YES;

    if (handle == 0)
        return NOCONNECTION;

    // Same argument shape and guard as getSessionVariables; only the native entry point differs.
    nRet = javaagent_api_setSessionVariables(SessionTicket, ResourceContext, VariableListNames, Variables);

    return nRet;
  }

  /**
   * Removes variable list names and values
   *
   * @param SessionTicket     Session Ticket
   * @param ResourceContext   A <code>ResourceContextDef</code> class instance which describes the resource being protected.
   * @param VariableListNames An previously created attribute list containing attribute names to delete
   * @param Variables         returned attributelist of variable names/values
   * @return int The return code of the operation: 0=success
   */
  public int delSessionVariables(final String SessionTicket, final ResourceContextDef ResourceContext,
      final AttributeList VariableListNames, final AttributeList Variables)
  {
    int nRet = YES;

    if (handle == 0)
        return NOCONNECTION;

    // Same argument shape and guard as getSessionVariables, forwarded to the delete entry point.
    nRet = javaagent_api_delSessionVariables(SessionTicket, ResourceContext, VariableListNames, Variables);

    return nRet;
  }

  /**
   * Generates a new SSO Token
   *
   * @param Session    The SessionDef object which the user session information
   * @param Variables  The AttributeList object which contains the SSO response attributes
   * @param SsoToken   SSO Token string to be created
   * @return int The return code of the operation: 0=success
   */
  public int createSSOToken(final SessionDef Session, final AttributeList Variables,
      final StringBuffer SsoToken)
  {
    // There is no handle check, so token creation is forwarded even while handle is 0; SsoToken
    // receives the token text.
    return javaagent_api_createSSOToken(Session, Variables, SsoToken);
  }

  public int decodeSSOToken(final String SSOToken, final TokenDescriptor Descriptor, final AttributeList Variables, final boolean NoVerify, final StringBuffer DecodedToken)
  {
    int nRet;

    // the native layer takes the flag as an int
    int NoVerifyFlag = 0;
    // true sends 1 and false leaves 0. Like createSSOToken, this method does no handle check.
    if (NoVerify)
      NoVerifyFlag = 1;

    nRet = javaagent_api_decodeSSOToken(SSOToken, Descriptor, Variables, NoVerifyFlag, DecodedToken);

    return nRet;
  }

  /**
   * Finalize method which uninitializes the agent by calling <code>unInit()</code>.
   */
  protected void finalize()
  {
    // The garbage collector calls this at most once per object; through unInit it releases the
    // native agent only if handle is still nonzero.
    unInit();
  }

  protected void dumpString(String inStr)
  {
    // Writes the string and a line separator to standard output.
    System.out.println(inStr);
  }
}

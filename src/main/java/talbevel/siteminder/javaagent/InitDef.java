/*
 * Collects the settings handed to AgentAPI.init: a host name, a shared secret, a failover flag and
 * an ordered list of ServerDef entries. Callers either use the four-argument constructor for a
 * single server, or use the empty constructor and then add servers one at a time, as objects or as
 * field values. Each add appends to the end, so index order is insertion order. The getters return
 * the stored values and the live server Vector without copying.
 */
package talbevel.siteminder.javaagent;

import java.util.Vector;

/**
 * Instantiates a <code>InitDef</code> object which holds the host settings and the list of policy server definitions.
 */


public class InitDef
{
    /**
    * Vector of server definitions
    */
   protected Vector m_servers = new Vector();
    /**
    * Host Name
    */
  protected String m_hostName = "";
    /**
    * Shared secret
    */
  protected String m_sharedSecret = "";
    /**
    * Failover status
    */
  protected boolean m_failOver = false;

  /**
   * Constructor which initializes the <code>InitDef</code> object.
   *
   */

  public InitDef ()
  {
  }

  /**
   * Constructor which initializes the <code>InitDef</code> object with properties.
   *
   * @param Host Host address
   * @param Secret Shared secret
   * @param FailOver Fail Over
   * @param Svr Server Definition
   */
  public InitDef (String Host, String Secret, boolean FailOver, ServerDef Svr)
  {
    // Stored as given; a null is accepted and replaces the empty-string default.
    m_hostName = Host;
    m_sharedSecret = Secret;
    m_failOver = FailOver;

    m_servers = new Vector();
    // Svr is added even if it is null, since Vector accepts null elements; getServerCount is 1
    // right after this constructor.
    m_servers.addElement (Svr);
  }

  /**
   * Adds a server definition to the <code>InitDef</code> object.
   *
   * @param server A <code>ServerDef</code> object.
   */
  public void addServerDef (ServerDef server)
  {
    // Appends without checking for duplicates, so the same ServerDef added twice counts twice.
    m_servers.addElement (server);
  }

  /**
   * Adds a set of server connection information to the <code>InitDef</code> object as a new element.
   *
   * @param serverIP          The IP address of the server.
   * @param minThreadCount    The minimum number of connections.
   * @param maxThreadCount    The maximum number of connections.
   * @param threadIncrement   The connection step.
   * @param timeOut           The timeout.
   * @param authorizationPort The authorization port of the server.
   * @param authenticationPort The authentication port of the server.
   * @param accountingPort The accounting port of the server.
   *
   */
  public void addServerDef (String serverIP, int minThreadCount, int maxThreadCount, int threadIncrement, int timeOut, int authorizationPort, int authenticationPort, int accountingPort)
  {
    // The thread-named parameters fill the connection fields: minThreadCount goes to
    // connectionMin, maxThreadCount to connectionMax and threadIncrement to connectionStep. No
    // check is made on ranges, ports, or whether min is below max.
    ServerDef svr = new ServerDef();

    svr.serverIpAddress = serverIP;
    svr.connectionMin = minThreadCount;
    svr.connectionMax = maxThreadCount;
    svr.connectionStep = threadIncrement;
    svr.timeout = timeOut;
    svr.authorizationPort = authorizationPort;
    svr.authenticationPort = authenticationPort;
    svr.accountingPort = accountingPort;

    m_servers.addElement (svr);
  }

  /**
   * Gets the number of server connection contained within the <code>InitDef</code> object.
   *
   * @return int The number of servers contained in the InitDef object.
   */
  public int getServerCount ()
  {
      return m_servers.size ();
  }

  /**
   * Gets the server definition located at the given index.
   *
   * @param offset The index to get the server definition from.
   * @return ServerDef Server definition
   */
  public ServerDef getServerAt (int offset)
  {
    // Throws ArrayIndexOutOfBoundsException for an offset below 0 or not below getServerCount;
    // with 2 servers, for example, offset 2 fails.
    return (ServerDef) m_servers.elementAt (offset);
  }

  /**
   * Gets the entire vector of servers.
   *
   * @return Vector Vector containing a list of server definitions.
   */
  public Vector getServers ()
  {
    // This is the same Vector the object holds, so adding or removing through it changes what
    // getServerCount and getServerAt see. An element that is not a ServerDef would make
    // getServerAt throw ClassCastException.
    return m_servers;
  }

  /**
   * Gets the name of the host set for the <code>InitDef</code> object.
   *
   * @return String The name of the host.
   */
  public String getHostName ()
  {
    return m_hostName;
  }

  /**
   * Gets the shared secret set for the <code>InitDef</code> object.
   *
   * @return String The shared secret.
   */
  public String getSharedSecret ()
  {
    return m_sharedSecret;
  }

  /**
   * Gets the failover status for the <code>InitDef</code> object.
   *
   * @return boolean Failover status
   */
  public boolean isFailOver ()
  {
    return m_failOver;
  }

}

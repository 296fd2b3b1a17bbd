/*
 * Exercises the service calls on an agent that AgentTest connects before each test: management
 * commands, raw transactions, tunnel requests and certificate hashing. Sessions come from
 * AgentTest.login. The valid helper reports whether a session still validates, which lets the
 * cache-flush test see which sessions a command ended. The size-limit checks build payloads one
 * byte over the limit the agent itself reports, so they still hold if that limit changes.
 */
package talbevel.siteminder.javaagent;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import org.junit.jupiter.api.Test;

/**
 * The service jobs: doManagement, transact, tunnel, makeCertificateHash and the buffer limits.
 */
class ServiceTest extends AgentTest
{
  static ManagementContextDef command (int command, String data)
  {
    ManagementContextDef context = new ManagementContextDef();
    context.command = command;
    context.data = data;
    return context;
  }

  /**
   * Returns true only when validate answers YES; the credentials are empty, so the result depends
   * on the session.
   */
  boolean valid (SessionDef session)
  {
    return agent.validate("agent1", resource("/protected/"), new RealmDef(), new UserCredentials(), session, new AttributeList()) == AgentAPI.YES;
  }

  @Test
  void cacheFlushesEndTheSessionsTheyName ()
  {
    SessionDef alice = login("alice", "wonderland");
    SessionDef bob = login("bob", "builder");
    AttributeList response = new AttributeList();

    assertEquals(AgentAPI.SUCCESS, agent.doManagement(command(AgentAPI.CACHE_FLUSH_THIS_USER, "alice"), response));
    // The response is expected to echo the flushed user under an attribute whose id is the command
    // constant itself.
    assertEquals("alice", find(response, AgentAPI.CACHE_FLUSH_THIS_USER).value);
    assertFalse(valid(alice));
    assertTrue(valid(bob));

    // CACHE_FLUSH_ALL_USERS takes no data, so null is passed; after it, the session left valid
    // above is expected to fail too.
    assertEquals(AgentAPI.SUCCESS, agent.doManagement(command(AgentAPI.CACHE_FLUSH_ALL_USERS, null), new AttributeList()));
    assertFalse(valid(bob));
  }

  @Test
  void doManagementRefusesAnUnknownCommand ()
  {
    assertEquals(AgentAPI.SUCCESS, agent.doManagement(command(AgentAPI.AGENT_KEY_UPDATE_NEXT, "key2"), new AttributeList()));
    // 42 serves as a command number that is expected to match none of the management constants.
    assertEquals(AgentAPI.FAILURE, agent.doManagement(command(42, null), new AttributeList()));
  }

  @Test
  void transactKeepsToItsServicesAndLimit ()
  {
    BinaryBuffer data = new BinaryBuffer();
    data.buf = new byte[10];

    assertEquals(AgentAPI.SUCCESS, agent.transact(AgentAPI.AUTH_SERVER, data));
    // 7 is expected not to name a service, unlike AUTH_SERVER and AZ_SERVER.
    assertEquals(AgentAPI.FAILURE, agent.transact(7, data));
    data.buf = new byte[agent.getMaxTransactBufSize() + 1];
    assertEquals(AgentAPI.FAILURE, agent.transact(AgentAPI.AZ_SERVER, data));
  }

  @Test
  void tunnelAnswersWithTheFunctionAndKeepsToItsLimit ()
  {
    TunnelServiceRequest service = new TunnelServiceRequest();
    service.function = "echo";
    service.parameter = "hello".getBytes();
    AttributeList response = new AttributeList();

    assertEquals(AgentAPI.SUCCESS, agent.tunnel((short) 1, "agent1", "GET", resource("/protected/"), service, response));
    assertEquals("echo", response.getAttributeAt(0).name);
    assertEquals("hello", response.getAttributeAt(0).value);
    service.parameter = new byte[agent.getMaxTunnelBufSize() + 1];
    // The parameter is one byte larger than getMaxTunnelBufSize, which is expected to make the
    // call fail.
    assertEquals(AgentAPI.FAILURE, agent.tunnel((short) 1, "agent1", "GET", resource("/protected/"), service, new AttributeList()));
  }

  @Test
  void makeCertificateHashIsTheSha1OfTheCertificate () throws Exception
  {
    BinaryBuffer certificate = new BinaryBuffer();
    certificate.buf = "certificate bytes".getBytes();
    BinaryBuffer hash = new BinaryBuffer();

    assertEquals(AgentAPI.SUCCESS, agent.makeCertificateHash(certificate, hash));
    assertEquals(AgentAPI.CERT_HASH_SIZE, hash.buf.length);
    // The JDK computes a SHA-1 digest over the same bytes for comparison, so CERT_HASH_SIZE must
    // equal the 20-byte SHA-1 length.
    assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(certificate.buf), hash.buf);
    certificate.buf = new byte[0];
    // An empty certificate is expected to be refused.
    assertEquals(AgentAPI.FAILURE, agent.makeCertificateHash(certificate, new BinaryBuffer()));
  }
}

/*
 * Checks the connect and disconnect cycle of AgentAPI without the shared AgentTest setup, so each
 * test builds its own agent and InitDef. The first test follows the required order of getConfig,
 * then init, then unInit. It uses getMaxTunnelBufSize as a probe of the connection, since that
 * call is expected to answer NOCONNECTION only while the agent is disconnected. The other tests
 * check that init and getConfig fail on incomplete input, and that guarded calls are refused
 * before init.
 */
package talbevel.siteminder.javaagent;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Loading a host configuration, connecting and disconnecting, on the stand-in and stubs/agent.conf.
 */
class ConnectTest
{
  @Test
  void getConfigThenInitConnectsAndUnInitDisconnects ()
  {
    AgentAPI agent = new AgentAPI();
    InitDef def = new InitDef();

    assertEquals(AgentAPI.SUCCESS, agent.getConfig(def, "host", "web1"));
    assertEquals("agenthost", def.getHostName());
    assertEquals("s3cret", def.getSharedSecret());
    assertFalse(def.isFailOver());
    assertEquals(1, def.getServerCount());
    ServerDef svr = def.getServerAt(0);
    assertEquals("127.0.0.1", svr.serverIpAddress);
    // The expected numbers follow the seven ServerDef fields in declaration order: connection
    // minimum, maximum and step, the timeout, then the authorization, authentication and
    // accounting ports.
    assertArrayEquals(new int[] {1, 3, 1, 60, 44443, 44442, 44441}, new int[] {svr.connectionMin, svr.connectionMax,
        svr.connectionStep, svr.timeout, svr.authorizationPort, svr.authenticationPort, svr.accountingPort});

    assertEquals(AgentAPI.SUCCESS, agent.init(def));
    assertNotEquals(AgentAPI.NOCONNECTION, agent.getMaxTunnelBufSize());
    assertEquals(AgentAPI.SUCCESS, agent.unInit());
    assertEquals(AgentAPI.NOCONNECTION, agent.getMaxTunnelBufSize());
    // A second unInit is expected to answer NOCONNECTION, not SUCCESS, so disconnecting cannot be
    // repeated.
    assertEquals(AgentAPI.NOCONNECTION, agent.unInit());
  }

  @Test
  void initTakesAnInitDefBuiltByItsConstructor ()
  {
    ServerDef svr = new ServerDef();
    svr.serverIpAddress = "127.0.0.1";

    assertEquals(AgentAPI.SUCCESS, new AgentAPI().init(new InitDef("agenthost", "s3cret", false, svr)));
  }

  @Test
  void initFailsWithoutServerOrSecret ()
  {
    InitDef noSecret = new InitDef();
    noSecret.addServerDef("127.0.0.1", 1, 3, 1, 60, 44443, 44442, 44441);

    assertEquals(AgentAPI.FAILURE, new AgentAPI().init(new InitDef()));
    assertEquals(AgentAPI.FAILURE, new AgentAPI().init(noSecret));
  }

  @Test
  void getConfigFailsForAnUnknownKey ()
  {
    InitDef def = new InitDef();

    assertEquals(AgentAPI.FAILURE, new AgentAPI().getConfig(def, "host", "nosuchhost"));
    // A failed lookup is expected to leave def with no server at all.
    assertEquals(0, def.getServerCount());
  }

  @Test
  void guardedCallsAnswerNoConnectionBeforeInit ()
  {
    AgentAPI agent = new AgentAPI();

    assertEquals(AgentAPI.NOCONNECTION, agent.isProtected("agent1", new ResourceContextDef(), new RealmDef()));
    assertEquals(AgentAPI.NOCONNECTION, agent.getMaxTransactBufSize());
    assertEquals(AgentAPI.NOCONNECTION, agent.unInit());
  }
}

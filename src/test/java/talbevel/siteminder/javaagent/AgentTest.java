package talbevel.siteminder.javaagent;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Connects an agent as the example does, with the host configuration of stubs/agent.conf, for the job tests.
 */
abstract class AgentTest
{
  AgentAPI agent = new AgentAPI();

  @BeforeEach
  void connect ()
  {
    InitDef def = new InitDef();

    assertEquals(AgentAPI.SUCCESS, agent.getConfig(def, "host", "web1"));
    assertEquals(AgentAPI.SUCCESS, agent.init(def));
  }

  @AfterEach
  void disconnect ()
  {
    agent.unInit();
  }

  static ResourceContextDef resource (String path)
  {
    ResourceContextDef context = new ResourceContextDef();
    context.resource = path;
    return context;
  }

  SessionDef login (String name, String password)
  {
    UserCredentials creds = new UserCredentials();
    creds.name = name;
    creds.password = password;
    SessionDef session = new SessionDef();

    assertEquals(AgentAPI.YES, agent.login("agent1", resource("/protected/"), new RealmDef(), creds, session, new AttributeList()));
    return session;
  }

  /** the first attribute of that id in the list, or null */
  static Attribute find (AttributeList list, int id)
  {
    for (int i = 0; i < list.getAttributeCount(); i++)
      if (list.getAttributeAt(i).id == id)
        return list.getAttributeAt(i);
    return null;
  }
}

/*
 * Checks the calls that store or carry data for a logged-in session, with each test starting from
 * a session that AgentTest.login opens on a connected agent. updateAttributes and the
 * session-variable calls are driven by one-entry lists from the list helper. Session variables are
 * addressed by the session's spec string rather than by the SessionDef. The token tests round-trip
 * a session through createSSOToken and decodeSSOToken, then compare the decoded text with the spec
 * that login filled in.
 */
package talbevel.siteminder.javaagent;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The session data jobs: updateAttributes, session variables, SSO tokens and getAgentConfig.
 */
class SessionDataTest extends AgentTest
{
  /**
   * Builds a one-attribute request list with id always 1, which is why the assertions look results
   * up by id 1.
   */
  static AttributeList list (int flags, String name, String value)
  {
    AttributeList list = new AttributeList();
    list.addAttribute(1, flags, name, value);
    return list;
  }

  @Test
  void updateAttributesStoresAndDeletes ()
  {
    SessionDef session = login("alice", "wonderland");
    AttributeList response = new AttributeList();

    assertEquals(AgentAPI.SUCCESS, agent.updateAttributes("agent1", "", resource("/protected/"), new RealmDef(), session,
        list(AgentAPI.SM_AGENTAPI_REQATTR_FLAGS_NONE, "color", "blue"), response));
    assertEquals("blue", find(response, 1).value);

    response = new AttributeList();
    assertEquals(AgentAPI.SUCCESS, agent.updateAttributes("agent1", "", resource("/protected/"), new RealmDef(), session,
        list(AgentAPI.SM_AGENTAPI_REQATTR_FLAGS_DELETE, "color", null), response));
    // With the delete flag, the response is expected to hold no attribute for the deleted name.
    assertEquals(0, response.getAttributeCount());
  }

  @Test
  void sessionVariablesAreSetGotAndDeleted ()
  {
    String ticket = login("alice", "wonderland").spec;
    // names asks for two variables but only the first is set before the lookup, so the second is
    // expected back flagged UNRESOLVED.
    AttributeList names = list(0, "color", "blue");
    names.addAttribute(2, 0, "shoe", null);
    AttributeList variables = new AttributeList();

    assertEquals(AgentAPI.SUCCESS, agent.setSessionVariables(ticket, resource("/protected/"), list(0, "color", "blue"), new AttributeList()));
    assertEquals(AgentAPI.SUCCESS, agent.getSessionVariables(ticket, resource("/protected/"), names, variables));
    assertEquals("blue", variables.getAttributeAt(0).value);
    assertEquals(AgentAPI.SM_AGENTAPI_RESPATTR_FLAGS_NONE, variables.getAttributeAt(0).flags);
    // Results are expected in the same order as the names that were asked for.
    assertEquals(AgentAPI.SM_AGENTAPI_RESPATTR_FLAGS_UNRESOLVED, variables.getAttributeAt(1).flags);

    variables = new AttributeList();
    assertEquals(AgentAPI.SUCCESS, agent.delSessionVariables(ticket, resource("/protected/"), list(0, "color", null), new AttributeList()));
    assertEquals(AgentAPI.SUCCESS, agent.getSessionVariables(ticket, resource("/protected/"), list(0, "color", null), variables));
    assertEquals(AgentAPI.SM_AGENTAPI_RESPATTR_FLAGS_UNRESOLVED, variables.getAttributeAt(0).flags);

    // An unknown ticket is expected to fail the whole call rather than mark each variable
    // unresolved.
    assertEquals(AgentAPI.FAILURE, agent.getSessionVariables("no-such-ticket", resource("/protected/"), names, new AttributeList()));
  }

  @Test
  void ssoTokenDecodesBackToItsSessionAndAttributes ()
  {
    SessionDef session = login("alice", "wonderland");
    StringBuffer token = new StringBuffer();
    TokenDescriptor descriptor = new TokenDescriptor();
    AttributeList attributes = new AttributeList();
    StringBuffer decoded = new StringBuffer();

    assertEquals(AgentAPI.SUCCESS, agent.createSSOToken(session, list(0, "color", "blue"), token));
    assertEquals(AgentAPI.SUCCESS, agent.decodeSSOToken(token.toString(), descriptor, attributes, false, decoded));
    assertEquals(AgentAPI.VERSION, descriptor.ver);
    assertEquals(session.spec, decoded.toString());
    assertEquals("blue", find(attributes, 1).value);
    assertEquals("color", find(attributes, 1).name);

    // Setting the boolean argument to true lets an ended session's token decode, as the next test
    // shows, but malformed text is still expected to fail.
    assertEquals(AgentAPI.FAILURE, agent.decodeSSOToken("not a token", new TokenDescriptor(), new AttributeList(), true, new StringBuffer()));
  }

  @Test
  void ssoTokenOfAnEndedSessionDecodesOnlyWithoutVerify ()
  {
    SessionDef session = login("alice", "wonderland");
    StringBuffer token = new StringBuffer();

    assertEquals(AgentAPI.SUCCESS, agent.createSSOToken(session, new AttributeList(), token));
    assertEquals(AgentAPI.SUCCESS, agent.logout("agent1", session));
    // After logout the token is expected to decode only when the boolean argument is true; with
    // false, the ended session makes decoding fail.
    assertEquals(AgentAPI.FAILURE, agent.decodeSSOToken(token.toString(), new TokenDescriptor(), new AttributeList(), false, new StringBuffer()));
    assertEquals(AgentAPI.SUCCESS, agent.decodeSSOToken(token.toString(), new TokenDescriptor(), new AttributeList(), true, new StringBuffer()));
  }

  @Test
  void getAgentConfigReadsTheAgentsSettings ()
  {
    AttributeList config = new AttributeList();

    assertEquals(AgentAPI.SUCCESS, agent.getAgentConfig("agent1", config));
    // The agent's settings are expected in a fixed order, with CookieDomain first, and an unknown
    // agent name is expected to fail.
    assertEquals("CookieDomain", config.getAttributeAt(0).name);
    assertEquals(".example.test", config.getAttributeAt(0).value);
    assertEquals(AgentAPI.FAILURE, agent.getAgentConfig("no-such-agent", new AttributeList()));
  }
}

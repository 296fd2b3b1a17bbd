/*
 * Checks the sign-on calls on an agent that AgentTest connects, in the order an agent uses them.
 * isProtected finds a resource's realm, login opens a session, and validate, authorize,
 * authorizeEx and audit act on that session until logout ends it. Every test except the
 * isProtected one and the login test opens its session through AgentTest.login. After logout, each
 * session call is expected to refuse the ended session.
 */
package talbevel.siteminder.javaagent;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The sign-on jobs: isProtected, login, validate, authorize, authorizeEx, logout and audit.
 */
class SignOnTest extends AgentTest
{
  @Test
  void isProtectedNamesTheRealmOfAProtectedResource ()
  {
    RealmDef realm = new RealmDef();

    // The realm is filled in only for a protected path; the public path is expected to answer NO.
    assertEquals(AgentAPI.YES, agent.isProtected("agent1", resource("/protected/index.html"), realm));
    assertEquals("ProtectedRealm", realm.name);
    assertEquals(AgentAPI.CRED_BASIC, realm.credentials);
    assertEquals(AgentAPI.NO, agent.isProtected("agent1", resource("/public/index.html"), new RealmDef()));
  }

  @Test
  void loginOpensASessionThatValidates ()
  {
    UserCredentials creds = new UserCredentials();
    creds.name = "alice";
    creds.password = "wonderland";
    SessionDef session = new SessionDef();
    AttributeList response = new AttributeList();

    assertEquals(AgentAPI.YES, agent.login("agent1", resource("/protected/"), new RealmDef(), creds, session, response));
    assertEquals("uid=alice,ou=people", find(response, AgentAPI.ATTR_USERDN).value);
    assertEquals("alice", find(response, AgentAPI.ATTR_USERNAME).value);
    // The session id in the response is expected to equal the one that login stored in session.
    assertEquals(session.id, find(response, AgentAPI.ATTR_SESSIONID).value);

    AttributeList validated = new AttributeList();
    assertEquals(AgentAPI.YES, agent.validate("agent1", resource("/protected/"), new RealmDef(), creds, session, validated));
    assertEquals(session.id, find(validated, AgentAPI.ATTR_SESSIONID).value);

    creds.password = "wrong";
    // A wrong password is expected to answer NO rather than FAILURE.
    assertEquals(AgentAPI.NO, agent.login("agent1", resource("/protected/"), new RealmDef(), creds, new SessionDef(), new AttributeList()));
  }

  @Test
  void authorizeGrantsOnlyTheAllowedActionAndResource ()
  {
    SessionDef session = login("alice", "wonderland");
    AttributeList response = new AttributeList();

    assertEquals(AgentAPI.YES, agent.authorize("agent1", "GET", resource("/protected/a.html"), new RealmDef(), session, response));
    assertEquals("uid=alice,ou=people", find(response, AgentAPI.ATTR_USERDN).value);
    // A grant is expected to need both the allowed action and a path under the allowed prefix;
    // changing either one gives NO.
    assertEquals(AgentAPI.NO, agent.authorize("agent1", "POST", resource("/protected/a.html"), new RealmDef(), session, new AttributeList()));
    assertEquals(AgentAPI.NO, agent.authorize("agent1", "GET", resource("/admin/a.html"), new RealmDef(), session, new AttributeList()));
  }

  @Test
  void authorizeExFillsBothBuffers ()
  {
    SessionDef session = login("alice", "wonderland");
    StringBuffer responseText = new StringBuffer();
    StringBuffer policyText = new StringBuffer();

    assertEquals(AgentAPI.YES, agent.authorizeEx("agent1", "GET", resource("/protected/a.html"), new RealmDef(), session,
        new AttributeList(), responseText, policyText, Boolean.FALSE));
    // responseText is expected as id=value text, with ATTR_USERDN's number before the DN, and
    // policyText as the rule that matched.
    assertEquals(AgentAPI.ATTR_USERDN + "=uid=alice,ou=people", responseText.toString());
    assertEquals("allow alice GET /protected/", policyText.toString());
  }

  @Test
  void logoutEndsTheSession ()
  {
    SessionDef session = login("alice", "wonderland");

    assertEquals(AgentAPI.SUCCESS, agent.audit("agent1", "GET", resource("/protected/a.html"), new RealmDef(), session));
    // audit runs before logout because it is expected to fail once the session has ended.
    assertEquals(AgentAPI.SUCCESS, agent.logout("agent1", session));
    assertEquals(AgentAPI.NO, agent.validate("agent1", resource("/protected/"), new RealmDef(), new UserCredentials(), session, new AttributeList()));
    assertEquals(AgentAPI.NO, agent.authorize("agent1", "GET", resource("/protected/a.html"), new RealmDef(), session, new AttributeList()));
    assertEquals(AgentAPI.FAILURE, agent.audit("agent1", "GET", resource("/protected/a.html"), new RealmDef(), session));
    // A second logout of the same session is expected to fail.
    assertEquals(AgentAPI.FAILURE, agent.logout("agent1", session));
  }
}

/*
 * The library's example: loads a host configuration from the policy file with getConfig, connects an
 * agent with init, runs the sign-on flow for one user on one resource, and disconnects with unInit,
 * printing each call, its return code and what it filled in.
 * Usage: java -Djava.library.path=target -cp target/classes example/AgentExample.java SECTION KEY USER PASSWORD RESOURCE ACTION
 */
import talbevel.siteminder.javaagent.*;

public class AgentExample
{
  static void show (String call, int rc, String filled)
  {
    System.out.println(call + " -> " + rc + filled);
  }

  static String text (AttributeList list)
  {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < list.getAttributeCount(); i++)
      text.append(" ").append(list.getAttributeAt(i).id).append("=").append(list.getAttributeAt(i).value);
    return text.toString();
  }

  public static void main (String[] args)
  {
    AgentAPI agent = new AgentAPI();
    InitDef def = new InitDef();
    String agentName = args[1];
    ResourceContextDef resource = new ResourceContextDef();
    resource.resource = args[4];
    RealmDef realm = new RealmDef();
    UserCredentials creds = new UserCredentials();
    creds.name = args[2];
    creds.password = args[3];
    SessionDef session = new SessionDef();
    AttributeList attributes = new AttributeList();

    show("getConfig(" + args[0] + ", " + args[1] + ")", agent.getConfig(def, args[0], args[1]), " host " + def.getHostName());
    show("init()", agent.init(def), "");
    show("isProtected(" + args[4] + ")", agent.isProtected(agentName, resource, realm), " realm " + realm.name);
    show("login(" + args[2] + ")", agent.login(agentName, resource, realm, creds, session, attributes), " session " + session.spec + text(attributes));
    attributes = new AttributeList();
    show("validate()", agent.validate(agentName, resource, realm, creds, session, attributes), text(attributes));
    attributes = new AttributeList();
    show("authorize(" + args[5] + ")", agent.authorize(agentName, args[5], resource, realm, session, attributes), text(attributes));
    show("audit(" + args[5] + ")", agent.audit(agentName, args[5], resource, realm, session), "");
    show("logout()", agent.logout(agentName, session), "");
    show("unInit()", agent.unInit(), "");
  }
}

/*
 * Stand-in for the native agent client library and the policy server behind it; no product code.
 * It serves AgentAPI's javaagent_api_* native methods from a plain policy file named by the
 * environment variable AGENTAPI_CONF (a sample, which describes its records: stubs/agent.conf).
 * Its sessions live in this process only.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_talbevel_siteminder_javaagent_AgentAPI_javaagent_1api_1##name

enum { FAILURE = -1, SUCCESS = 0, YES = 1, NO = 2 };

#define MAXWORDS 16

/* one record of the policy file, split into words */
typedef struct { char line[1024]; char *w[MAXWORDS]; int n; } record;

/* counter for handles and session ids */
static int counter;

static FILE *conf_open(void)
{
  const char *path = getenv("AGENTAPI_CONF");
  return path ? fopen(path, "r") : NULL;
}

/* reads the next record of the section that has at least min words; 0 at the end */
static int conf_next(FILE *f, const char *section, int min, record *r)
{
  while (f && fgets(r->line, sizeof r->line, f)) {
    r->n = 0;
    for (char *t = strtok(r->line, " \t\r\n"); t && *t != '#' && r->n < MAXWORDS; t = strtok(NULL, " \t\r\n"))
      r->w[r->n++] = t;
    if (r->n >= min && !strcmp(r->w[0], section))
      return 1;
  }
  if (f)
    fclose(f);
  return 0;
}

/* copies a Java string into buf; null gives "" */
static char *cstr(JNIEnv *e, jstring s, char *buf, size_t size)
{
  buf[0] = 0;
  if (s) {
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    snprintf(buf, size, "%s", c);
    (*e)->ReleaseStringUTFChars(e, s, c);
  }
  return buf;
}

static jfieldID field(JNIEnv *e, jobject o, const char *name, const char *sig)
{
  return (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), name, sig);
}

/* copies a String field of o into buf; a null object or field gives "" */
static char *sfield(JNIEnv *e, jobject o, const char *name, char *buf, size_t size)
{
  buf[0] = 0;
  return o ? cstr(e, (*e)->GetObjectField(e, o, field(e, o, name, "Ljava/lang/String;")), buf, size) : buf;
}

static void set_sfield(JNIEnv *e, jobject o, const char *name, const char *value)
{
  (*e)->SetObjectField(e, o, field(e, o, name, "Ljava/lang/String;"), (*e)->NewStringUTF(e, value));
}

static void set_ifield(JNIEnv *e, jobject o, const char *name, jint value)
{
  (*e)->SetIntField(e, o, field(e, o, name, "I"), value);
}

static jint call_int(JNIEnv *e, jobject o, const char *method)
{
  return (*e)->CallIntMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), method, "()I"));
}

JNIEXPORT void JNICALL Java_talbevel_siteminder_javaagent_AgentAPI_initialize(JNIEnv *e, jclass cls)
{
  counter = 0;
}

JNIEXPORT jint FN(init)(JNIEnv *e, jobject self, jobject def)
{
  char secret[256];

  if (call_int(e, def, "getServerCount") == 0 || !*sfield(e, def, "m_sharedSecret", secret, sizeof secret))
    return FAILURE;
  set_ifield(e, self, "handle", ++counter);
  return SUCCESS;
}

JNIEXPORT jint FN(unInit)(JNIEnv *e, jobject self)
{
  return SUCCESS;
}

JNIEXPORT jint FN(getConfig)(JNIEnv *e, jobject self, jobject def, jstring section, jstring key)
{
  char sec[256], k[256];
  record r;
  int found = 0;
  FILE *f = conf_open();
  jmethodID add = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, def), "addServerDef", "(Ljava/lang/String;IIIIIII)V");

  cstr(e, section, sec, sizeof sec);
  cstr(e, key, k, sizeof k);
  while (conf_next(f, sec, 13, &r)) {
    if (strcmp(r.w[1], k))
      continue;
    found = 1;
    set_sfield(e, def, "m_hostName", r.w[2]);
    set_sfield(e, def, "m_sharedSecret", r.w[3]);
    (*e)->SetBooleanField(e, def, field(e, def, "m_failOver", "Z"), atoi(r.w[4]) != 0);
    (*e)->CallVoidMethod(e, def, add, (*e)->NewStringUTF(e, r.w[5]), atoi(r.w[6]), atoi(r.w[7]), atoi(r.w[8]),
                         atoi(r.w[9]), atoi(r.w[10]), atoi(r.w[11]), atoi(r.w[12]));
  }
  return found ? SUCCESS : FAILURE;
}

/* ---- sign-on: realms, users, live sessions ---- */

#define ATTR_SESSIONID 205
#define ATTR_USERNAME 210
#define ATTR_USERDN 218

typedef struct session { struct session *next; int live; char id[16], spec[160], user[128], dn[256]; } session;

static session *sessions;

/* the live session of that spec, or NULL */
static session *live(const char *spec)
{
  for (session *s = sessions; s; s = s->next)
    if (s->live && !strcmp(s->spec, spec))
      return s;
  return NULL;
}

/* the live session whose spec a SessionDef presents, or NULL */
static session *live_session(JNIEnv *e, jobject def)
{
  char spec[160];

  return live(sfield(e, def, "spec", spec, sizeof spec));
}

static void add_jattr(JNIEnv *e, jobject list, jint id, jint flags, jobject name, jobject value)
{
  if (list)
    (*e)->CallVoidMethod(e, list, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, list), "addAttribute",
                         "(IILjava/lang/String;Ljava/lang/String;)V"), id, flags, name, value);
}

static void add_attr(JNIEnv *e, jobject list, jint id, jint flags, const char *name, const char *value)
{
  add_jattr(e, list, id, flags, (*e)->NewStringUTF(e, name), (*e)->NewStringUTF(e, value));
}

static void add_session_attrs(JNIEnv *e, jobject list, session *s)
{
  add_attr(e, list, ATTR_USERDN, 0, "", s->dn);
  add_attr(e, list, ATTR_USERNAME, 0, "", s->user);
  add_attr(e, list, ATTR_SESSIONID, 0, "", s->id);
}

JNIEXPORT jint FN(isProtected)(JNIEnv *e, jobject self, jstring agent, jobject context, jobject realm)
{
  char resource[1024];
  size_t best = 0;
  record r;
  FILE *f = conf_open();

  sfield(e, context, "resource", resource, sizeof resource);
  while (conf_next(f, "realm", 4, &r)) {
    size_t len = strlen(r.w[1]);
    if (len > best && !strncmp(resource, r.w[1], len)) {
      best = len;
      set_sfield(e, realm, "name", r.w[2]);
      set_ifield(e, realm, "credentials", strtol(r.w[3], NULL, 0));
    }
  }
  return best ? YES : NO;
}

JNIEXPORT jint FN(login)(JNIEnv *e, jobject self, jstring agent, jobject context, jobject realm, jobject creds,
                         jobject def, jobject response)
{
  char name[128], password[128];
  session *s = NULL;
  record r;
  FILE *f = conf_open();

  sfield(e, creds, "name", name, sizeof name);
  sfield(e, creds, "password", password, sizeof password);
  while (conf_next(f, "user", 4, &r))
    if (!s && !strcmp(r.w[1], name) && !strcmp(r.w[2], password)) {
      s = calloc(1, sizeof *s);
      s->live = 1;
      snprintf(s->id, sizeof s->id, "%d", ++counter);
      snprintf(s->spec, sizeof s->spec, "%s:%s", s->id, name);
      snprintf(s->user, sizeof s->user, "%s", name);
      snprintf(s->dn, sizeof s->dn, "%s", r.w[3]);
      s->next = sessions;
      sessions = s;
    }
  if (!s)
    return NO;
  set_sfield(e, def, "id", s->id);
  set_sfield(e, def, "spec", s->spec);
  add_session_attrs(e, response, s);
  return YES;
}

JNIEXPORT jint FN(validate)(JNIEnv *e, jobject self, jstring agent, jobject context, jobject realm, jobject creds,
                            jobject def, jobject response)
{
  session *s = live_session(e, def);

  if (!s)
    return NO;
  add_session_attrs(e, response, s);
  return YES;
}

/* appends text to a StringBuffer unless it is null */
static void append(JNIEnv *e, jobject buffer, const char *text)
{
  if (buffer)
    (*e)->CallObjectMethod(e, buffer, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, buffer), "append",
                           "(Ljava/lang/String;)Ljava/lang/StringBuffer;"), (*e)->NewStringUTF(e, text));
}

JNIEXPORT jint FN(authorizeEx)(JNIEnv *e, jobject self, jstring agent, jstring action, jobject context, jobject realm,
                               jobject def, jobject response, jobject responseText, jobject policyText, jobject transient)
{
  char act[128], resource[1024], text[1400];
  int granted = 0;
  session *s = live_session(e, def);
  record r;
  FILE *f = s ? conf_open() : NULL;

  cstr(e, action, act, sizeof act);
  sfield(e, context, "resource", resource, sizeof resource);
  while (conf_next(f, "allow", 4, &r))
    if (!granted && !strcmp(r.w[1], s->user) && !strcmp(r.w[2], act) && !strncmp(resource, r.w[3], strlen(r.w[3]))) {
      granted = 1;
      snprintf(text, sizeof text, "allow %s %s %s", r.w[1], r.w[2], r.w[3]);
    }
  if (!granted)
    return NO;
  add_attr(e, response, ATTR_USERDN, 0, "", s->dn);
  append(e, policyText, text);
  snprintf(text, sizeof text, "%d=%s", ATTR_USERDN, s->dn);
  append(e, responseText, text);
  return YES;
}

JNIEXPORT jint FN(logout)(JNIEnv *e, jobject self, jint handle, jstring agent, jobject def)
{
  session *s = live_session(e, def);

  if (!s)
    return FAILURE;
  s->live = 0;
  return SUCCESS;
}

JNIEXPORT jint FN(audit)(JNIEnv *e, jobject self, jint handle, jstring agent, jstring action, jobject context,
                         jobject realm, jobject def)
{
  char act[128], resource[1024];
  session *s = live_session(e, def);

  if (!s)
    return FAILURE;
  printf("audit: user %s, action %s, resource %s\n", s->user, cstr(e, action, act, sizeof act),
         sfield(e, context, "resource", resource, sizeof resource));
  fflush(stdout);
  return SUCCESS;
}

/* ---- session data: attributes stored per session spec, SSO tokens, agent settings ---- */

#define REQATTR_FLAGS_DELETE 1
#define RESPATTR_FLAGS_UNRESOLVED 2

typedef struct entry { struct entry *next; char spec[160]; jint id; char *name, *value; } entry;

static entry *store;

/* the link to the stored entry of that session and name, or the empty link at the end of the store */
static entry **find(const char *spec, const char *name)
{
  entry **p = &store;

  while (*p && (strcmp((*p)->spec, spec) || strcmp((*p)->name, name)))
    p = &(*p)->next;
  return p;
}

static void put(const char *spec, jint id, const char *name, const char *value)
{
  entry **p = find(spec, name);

  if (*p)
    free((*p)->value);
  else {
    *p = calloc(1, sizeof **p);
    snprintf((*p)->spec, sizeof (*p)->spec, "%s", spec);
    (*p)->name = strdup(name);
  }
  (*p)->id = id;
  (*p)->value = strdup(value);
}

static void del(const char *spec, const char *name)
{
  entry **p = find(spec, name), *x = *p;

  if (x) {
    *p = x->next;
    free(x->name);
    free(x->value);
    free(x);
  }
}

typedef struct { jint id, flags; char name[256], value[1024]; } attribute;

static jint attr_count(JNIEnv *e, jobject list)
{
  return list ? call_int(e, list, "getAttributeCount") : 0;
}

static void attr_at(JNIEnv *e, jobject list, jint i, attribute *a)
{
  jobject o = (*e)->CallObjectMethod(e, list, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, list), "getAttributeAt",
                                     "(I)Ltalbevel/siteminder/javaagent/Attribute;"), i);

  a->id = (*e)->GetIntField(e, o, field(e, o, "id", "I"));
  a->flags = (*e)->GetIntField(e, o, field(e, o, "flags", "I"));
  sfield(e, o, "name", a->name, sizeof a->name);
  sfield(e, o, "value", a->value, sizeof a->value);
}

JNIEXPORT jint FN(updateAttributes)(JNIEnv *e, jobject self, jint handle, jstring agent, jstring code, jobject context,
                                    jobject realm, jobject def, jobject request, jobject response)
{
  attribute a;
  session *s = live_session(e, def);

  if (!s)
    return FAILURE;
  for (jint i = 0; i < attr_count(e, request); i++) {
    attr_at(e, request, i, &a);
    if (a.flags & REQATTR_FLAGS_DELETE)
      del(s->spec, a.name);
    else
      put(s->spec, a.id, a.name, a.value);
  }
  for (entry *x = store; x; x = x->next)
    if (!strcmp(x->spec, s->spec))
      add_attr(e, response, x->id, 0, x->name, x->value);
  return SUCCESS;
}

/* get, set or delete the named session variables of the live session whose spec is the ticket */
static jint variables(JNIEnv *e, jstring ticket, jobject names, jobject response, char op)
{
  char spec[160];
  attribute a;
  entry *x;

  if (!live(cstr(e, ticket, spec, sizeof spec)))
    return FAILURE;
  for (jint i = 0; i < attr_count(e, names); i++) {
    attr_at(e, names, i, &a);
    if (op == 's')
      put(spec, a.id, a.name, a.value);
    else if (op == 'd')
      del(spec, a.name);
    else if ((x = *find(spec, a.name)))
      add_attr(e, response, x->id, 0, x->name, x->value);
    else
      add_jattr(e, response, a.id, RESPATTR_FLAGS_UNRESOLVED, (*e)->NewStringUTF(e, a.name), NULL);
  }
  return SUCCESS;
}

JNIEXPORT jint FN(getSessionVariables)(JNIEnv *e, jobject self, jstring ticket, jobject context, jobject names,
                                       jobject response)
{
  return variables(e, ticket, names, response, 'g');
}

JNIEXPORT jint FN(setSessionVariables)(JNIEnv *e, jobject self, jstring ticket, jobject context, jobject names,
                                       jobject response)
{
  return variables(e, ticket, names, response, 's');
}

JNIEXPORT jint FN(delSessionVariables)(JNIEnv *e, jobject self, jstring ticket, jobject context, jobject names,
                                       jobject response)
{
  return variables(e, ticket, names, response, 'd');
}

/* appends printf-style text to buf; 0 when it does not fit */
static int cat(char *buf, size_t size, const char *format, ...)
{
  size_t len = strlen(buf);
  va_list ap;

  va_start(ap, format);
  int n = vsnprintf(buf + len, size - len, format, ap);
  va_end(ap);
  return n >= 0 && (size_t) n < size - len;
}

#define TOKEN_TEXT 8192

/* a token is the hex of "ssotoken VERSION SPEC" and a line "ID FLAGS NAME VALUE" an attribute, tab-separated */
JNIEXPORT jint FN(createSSOToken)(JNIEnv *e, jobject self, jobject def, jobject attributes, jobject token)
{
  char text[TOKEN_TEXT] = "", hex[2 * TOKEN_TEXT] = "";
  attribute a;
  session *s = live_session(e, def);
  jclass cls = (*e)->GetObjectClass(e, self);
  int ok = s && cat(text, sizeof text, "ssotoken\t%d\t%s\n",
                    (*e)->GetStaticIntField(e, cls, (*e)->GetStaticFieldID(e, cls, "VERSION", "I")), s->spec);

  for (jint i = 0; ok && i < attr_count(e, attributes); i++) {
    attr_at(e, attributes, i, &a);
    ok = cat(text, sizeof text, "%d\t%d\t%s\t%s\n", a.id, a.flags, a.name, a.value);
  }
  if (!ok)
    return FAILURE;
  for (size_t i = 0; text[i]; i++)
    sprintf(hex + 2 * i, "%02x", (unsigned char) text[i]);
  append(e, token, hex);
  return SUCCESS;
}

JNIEXPORT jint FN(decodeSSOToken)(JNIEnv *e, jobject self, jstring inbound, jobject descriptor, jobject attributes,
                                  jint noVerify, jobject decoded)
{
  char hex[2 * TOKEN_TEXT], text[TOKEN_TEXT];
  size_t len = strlen(cstr(e, inbound, hex, sizeof hex));
  unsigned byte;

  if (len == 0 || len % 2 || strspn(hex, "0123456789abcdef") != len)
    return FAILURE;
  for (size_t i = 0; i < len / 2; i++) {
    sscanf(hex + 2 * i, "%2x", &byte);
    text[i] = (char) byte;
  }
  text[len / 2] = 0;

  char *rest = text, *line = strsep(&rest, "\n"), *magic = strsep(&line, "\t"), *version = strsep(&line, "\t");
  if (strcmp(magic, "ssotoken") || !line || (!noVerify && !live(line)))
    return FAILURE;
  set_ifield(e, descriptor, "ver", atoi(version));
  append(e, decoded, line);
  while ((line = strsep(&rest, "\n")) && *line) {
    char *id = strsep(&line, "\t"), *flags = strsep(&line, "\t"), *name = strsep(&line, "\t");
    if (line)
      add_attr(e, attributes, atoi(id), atoi(flags), name, line);
  }
  return SUCCESS;
}

JNIEXPORT jint FN(getAgentConfig)(JNIEnv *e, jobject self, jint handle, jstring agent, jobject response)
{
  char name[256];
  int found = 0;
  record r;
  FILE *f = conf_open();

  cstr(e, agent, name, sizeof name);
  while (conf_next(f, "agent", 4, &r))
    if (!strcmp(r.w[1], name)) {
      found = 1;
      add_attr(e, response, 0, 0, r.w[2], r.w[3]);
    }
  return found ? SUCCESS : FAILURE;
}

/* ---- services: management, transactions, tunnel, certificate hash ---- */

enum { AFFILIATE_KEY_UPDATE = 189, AGENT_KEY_UPDATE_PERSISTENT = 193, CACHE_FLUSH_THIS_USER = 196,
       CACHE_FLUSH_THIS_REALM = 198 };
enum { MAX_TUNNEL_BUF = 4096, MAX_TRANSACT_BUF = 16384 };

static char agent_key[256];

JNIEXPORT jint FN(doManagement)(JNIEnv *e, jobject self, jobject context, jobject response)
{
  char data[256];
  jint command = (*e)->GetIntField(e, context, field(e, context, "command", "I"));

  sfield(e, context, "data", data, sizeof data);
  if (command < AFFILIATE_KEY_UPDATE || command > CACHE_FLUSH_THIS_REALM)
    return FAILURE;
  if (command <= AGENT_KEY_UPDATE_PERSISTENT)
    snprintf(agent_key, sizeof agent_key, "%s", data);
  else if (command <= CACHE_FLUSH_THIS_USER)
    for (session *s = sessions; s; s = s->next)
      if (command != CACHE_FLUSH_THIS_USER || !strcmp(s->user, data))
        s->live = 0;
  add_attr(e, response, command, 0, "", data);
  return SUCCESS;
}

/* the byte[] field of o, or NULL */
static jbyteArray bytes(JNIEnv *e, jobject o, const char *name)
{
  return o ? (*e)->GetObjectField(e, o, field(e, o, name, "[B")) : NULL;
}

static jint length(JNIEnv *e, jbyteArray a)
{
  return a ? (*e)->GetArrayLength(e, a) : 0;
}

JNIEXPORT jint FN(transact)(JNIEnv *e, jobject self, jint operation, jobject data)
{
  static const char *services[] = { "authorization", "authentication", "accounting" };
  jint len = length(e, bytes(e, data, "buf"));

  if (operation < 0 || operation > 2 || len > MAX_TRANSACT_BUF)
    return FAILURE;
  printf("transact: %s service, %d bytes\n", services[operation], len);
  fflush(stdout);
  return SUCCESS;
}

JNIEXPORT jint FN(getMaxTransactBufSize)(JNIEnv *e, jobject self)
{
  return MAX_TRANSACT_BUF;
}

JNIEXPORT jint FN(tunnel)(JNIEnv *e, jobject self, jint handle, jshort code, jstring agent, jstring action,
                          jobject context, jobject service, jobject response)
{
  char function[256];
  jbyteArray parameter = bytes(e, service, "parameter");
  jclass string = (*e)->FindClass(e, "java/lang/String");

  if (!*sfield(e, service, "function", function, sizeof function) || length(e, parameter) > MAX_TUNNEL_BUF)
    return FAILURE;
  add_jattr(e, response, 0, 0, (*e)->NewStringUTF(e, function), parameter ?
            (*e)->NewObject(e, string, (*e)->GetMethodID(e, string, "<init>", "([B)V"), parameter) : NULL);
  return SUCCESS;
}

JNIEXPORT jint FN(getMaxTunnelBufSize)(JNIEnv *e, jobject self)
{
  return MAX_TUNNEL_BUF;
}

JNIEXPORT jint FN(makeCertificateHash)(JNIEnv *e, jobject self, jobject certificate, jobject hash)
{
  jbyteArray data = bytes(e, certificate, "buf");
  jclass md = (*e)->FindClass(e, "java/security/MessageDigest");

  if (!length(e, data))
    return FAILURE;
  jobject digest = (*e)->CallStaticObjectMethod(e, md, (*e)->GetStaticMethodID(e, md, "getInstance",
                   "(Ljava/lang/String;)Ljava/security/MessageDigest;"), (*e)->NewStringUTF(e, "SHA-1"));
  (*e)->SetObjectField(e, hash, field(e, hash, "buf", "[B"),
                       (*e)->CallObjectMethod(e, digest, (*e)->GetMethodID(e, md, "digest", "([B)[B"), data));
  return SUCCESS;
}

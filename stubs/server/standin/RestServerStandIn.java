/*
 * Stand-in for the REST server, which can't be had here: a plain HTTP server on loopback that
 * answers the calls of the REST client under the context root /rest, so that the client's own
 * code runs end to end in the tests and the README's example. It is not part of the library.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.Part;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONObject;

public class RestServerStandIn extends HttpServlet {

  private static final String CONFIRMATION = "sessionConfirmationNumber";
  private static final String PROFILE = "profile";

  private final String mLogin;
  private final String mPassword;
  private final String mFormat;
  private final Random mRandom = new Random();
  // Paths of the repository items removed so far; they answer 410 (Gone) from then on.
  private final Set<String> mRemovedPaths = ConcurrentHashMap.newKeySet();

  RestServerStandIn(String pLogin, String pPassword, String pFormat) {
    mLogin = pLogin;
    mPassword = pPassword;
    mFormat = pFormat;
  }

  /**
   * Starts the stand-in on loopback.
   * @param pPort the port, 0 for a free one (Server.getURI().getPort() tells which)
   * @param pFormat the input and output format: json, xml or any other word for form fields
   */
  public static Server start(int pPort, String pLogin, String pPassword, String pFormat) throws Exception {
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("localhost");
    connector.setPort(pPort);
    server.addConnector(connector);

    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setContextPath("/rest");
    ServletHolder holder = new ServletHolder(new RestServerStandIn(pLogin, pPassword, pFormat));
    holder.getRegistration().setMultipartConfig(new MultipartConfigElement(""));
    context.addServlet(holder, "/*");
    server.setHandler(context);
    server.start();
    return server;
  }

  /**
   * Arguments: port login password format.
   */
  public static void main(String[] pArgs) throws Exception {
    Server server = start(Integer.parseInt(pArgs[0]), pArgs[1], pArgs[2], pArgs[3]);
    System.out.println("REST server stand-in at " + server.getURI() + ", format " + pArgs[3]);
    server.join();
  }

  @Override
  protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException, ServletException {
    HttpSession session = pRequest.getSession(true);
    if (session.getAttribute(CONFIRMATION) == null) {
      session.setAttribute(CONFIRMATION, Long.toString(mRandom.nextLong() & Long.MAX_VALUE));
    }
    String method = pRequest.getMethod();
    String path = pRequest.getPathInfo() == null ? "" : pRequest.getPathInfo();
    JSONObject params = readParameters(pRequest);
    System.out.println(method + " " + path + " " + params);

    JSONObject answer = new JSONObject();
    if (mRemovedPaths.contains(path)) {
      pResponse.sendError(HttpServletResponse.SC_GONE, "Removed");
      return;
    }
    if ("POST".equals(method) && !session.getAttribute(CONFIRMATION).equals(params.opt("_dynSessConf"))) {
      pResponse.sendError(HttpServletResponse.SC_CONFLICT, "Bad session confirmation number");
      return;
    }
    if ("/bean/atg/rest/SessionConfirmation/sessionConfirmationNumber".equals(path)) {
      answer.put(CONFIRMATION, session.getAttribute(CONFIRMATION));
    }
    else if (path.startsWith("/bean/atg/rest/Configuration/default") && path.endsWith("Customizer/format")) {
      answer.put("format", mFormat);
    }
    else if ("POST".equals(method) && path.endsWith("/ProfileServices/loginUser")) {
      login(session, params.opt("arg1"), params.opt("arg2"), answer);
    }
    else if ("POST".equals(method) && path.endsWith("/InternalProfileFormHandler/login")) {
      login(session, params.opt("value.login"), params.opt("value.password"), answer);
    }
    else if ("POST".equals(method) && path.startsWith("/model/")) {
      String query = pRequest.getQueryString();
      pResponse.setHeader("Location", pRequest.getRequestURL() + (query == null ? "" : "?" + query));
      pResponse.setStatus(HttpServletResponse.SC_SEE_OTHER);
      return;
    }
    else {
      if ("POST".equals(method) && (path.endsWith("/ProfileServices/logoutUser") || path.endsWith("/InternalProfileFormHandler/logout"))) {
        session.removeAttribute(PROFILE);
      }
      else if ("DELETE".equals(method) && path.startsWith("/repository/")) {
        // DELETE only records the path; nothing is actually removed, unlike the platform's server,
        // which deletes the repository item.
        mRemovedPaths.add(path);
      }
      // Every other request is answered with an echo of itself rather than the component or
      // repository data that the platform's REST server returns.
      answer.put("method", method);
      answer.put("path", path);
      answer.put("parameters", params);
      answer.put(PROFILE, session.getAttribute(PROFILE) == null ? JSONObject.NULL : session.getAttribute(PROFILE));
      answer.put("cookie", pRequest.getHeader("Cookie") == null ? JSONObject.NULL : pRequest.getHeader("Cookie"));
    }
    pResponse.setContentType("application/json;charset=UTF-8");
    pResponse.getWriter().write(answer.toString());
  }

  private void login(HttpSession pSession, Object pLogin, Object pPassword, JSONObject pAnswer) {
    // Accepts only the single login and password given at start and names the profile after the
    // login, whereas the platform checks stored user profiles.
    if (mLogin.equals(pLogin) && mPassword.equals(pPassword)) {
      pSession.setAttribute(PROFILE, "profile-" + mLogin);
      pAnswer.put("atgResponse", pSession.getAttribute(PROFILE));
    }
    else {
      pAnswer.put("formExceptions", "Invalid login or password");
    }
  }

  /**
   * The request's parameters, decoded once: the query string and a form body, or the members of
   * the JSON or XML "arguments" part of a multipart body.
   */
  private JSONObject readParameters(HttpServletRequest pRequest) throws IOException, ServletException {
    JSONObject params = new JSONObject();
    String contentType = pRequest.getContentType();
    for (Map.Entry<String, String[]> entry : pRequest.getParameterMap().entrySet()) {
      params.put(entry.getKey(), entry.getValue()[0]);
    }
    if (contentType != null && contentType.startsWith("multipart/form-data")) {
      params.remove("arguments");
      Part part = pRequest.getPart("arguments");
      String text;
      try (InputStream in = part.getInputStream()) {
        text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      if (part.getContentType().endsWith("json")) {
        JSONObject json = new JSONObject(text);
        for (String name : json.keySet()) {
          params.put(name, json.get(name));
        }
      }
      else {
        try {
          for (Element element : DocumentHelper.parseText(text).getRootElement().elements()) {
            params.put(element.getName(), readElement(element));
          }
        }
        catch (DocumentException e) {
          throw new ServletException(e);
        }
      }
    }
    return params;
  }

  private static Object readElement(Element pElement) {
    if (pElement.elements().isEmpty()) {
      return pElement.getText();
    }
    JSONObject children = new JSONObject();
    for (Element child : pElement.elements()) {
      children.put(child.getName(), readElement(child));
    }
    return children;
  }
}

/*
 * Logs in to Mihanblog and returns the page reached after a successful sign-in. login fetches the
 * sign-in page, reads the form's action URL and hidden token fields, and posts the credentials
 * together with the blog name. It then decides success from the response status and Location
 * header. Failures are signalled by BadCredentialsException or NetworkException and are also
 * reported on the message sink. main runs the login on its own with a console sink and prints the
 * resulting page.
 */
package ir.co.telravan.desktop.migration.core.extractors.mihanblog;

import ir.co.telravan.BadCredentialsException;
import ir.co.telravan.HtmlScraper;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.NetworkException;
import ir.co.telravan.XPathException;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.messaging.ConsoleMessageSink;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MihanblogInitiator {
    private static final Logger LOG = LoggerFactory.getLogger(MihanblogInitiator.class);
    final static String SIGNIN_URL = "http://mihanblog.com/web/signin";
    final static String FRM_ID_KEY = "frm-id";
    /**
     * The frm-id and secfrdcodedvar hidden inputs come from the sign-in page and must be posted
     * back with the credentials.
     */
    final static String FRM_ID_XPATH = "//div[@id='container']//form[@method='post']//input[@id='frm-id']/@value";
    final static String SECURITY_CODE_KEY = "secfrdcodedvar";
    final static String SECURITY_CODE_XPATH = "//div[@id='container']//form[@method='post']//input[@id='secfrdcodedvar']/@value";
    final static String USERNAME_KEY = "data[username]";
    final static String PASSWORD_KEY = "data[userpass]";
    final static String ADDRESS_KEY = "data[address]";
    final static String SIGNUP_LINK_XPATH = "//a[@href='http://mihanblog.com/web/signup/sendemailvalidate']";
    final static String FORM_ACTION_XPATH = "//form[@method='post']/@action";
    /**
     * A redirect to this path is the only response treated as a successful login.
     */
    final static String DASHBOARD_PATH = "/web/index/dashboard";
    final static String LOCATION_HEADER = "Location";

    private final HttpClient httpClient;
    private final MessageSink messageBus;
    private final HtmlCleaner cleaner;
    private final Blog blog;

    public MihanblogInitiator(HttpClient httpClient, MessageSink messageBus, HtmlCleaner cleaner, Blog blog) {
        this.httpClient = httpClient;
        this.messageBus = messageBus;
        this.cleaner = cleaner;
        this.blog = blog;
    }


    /**
     * Builds the form body from five fields: the username, the password, the blog name taken from
     * the blog's credentials, and the two hidden values scraped from authenticationNode. Those
     * hidden values tie the post to the page that was just fetched.
     */
    protected String buildLoginForm(String username, String password, TagNode authenticationNode)
            throws XPathException {
        String frmId = HtmlScraper.selectText(authenticationNode, FRM_ID_XPATH);
        String securityCode = HtmlScraper.selectText(authenticationNode, SECURITY_CODE_XPATH);

        Map<String, String> inputs = new HashMap<String, String>();
        inputs.put(USERNAME_KEY, username);
        inputs.put(PASSWORD_KEY, password);
        inputs.put(ADDRESS_KEY, blog.getSourceCredentials().getBlogName());
        inputs.put(FRM_ID_KEY, frmId);
        inputs.put(SECURITY_CODE_KEY, securityCode);

        //now create body of the form
        List<String> keys = new ArrayList<String>();
        // The keys come from a HashMap, so their order is not fixed; buildFormBody gets both the
        // keys and the map.
        keys.addAll(inputs.keySet());

        return HtmlScraper.buildFormBody(keys, inputs, authenticationNode, cleaner);
    }

    @SneakyThrows
    public TagNode login(String username, String password) throws MalformedURLException {

        LOG.info("Connecting to Mihanblog.com");
        messageBus.print(ExtractorMessage.CONNECTING, "Mihanblog.com");
        // The sign-in page has to be fetched first, because its form supplies the action URL and
        // the hidden values.
        TagNode authPage = HttpFetcher.fetchTagNode(SIGNIN_URL, httpClient, 200, cleaner);
        messageBus.print(ExtractorMessage.CONNECTED, "");
        messageBus.print(ExtractorMessage.AUTHENTICATING, "");

        String formAction = HtmlScraper.selectText(authPage, FORM_ACTION_XPATH);
        // The action attribute must be an absolute URL, otherwise new URL throws
        // MalformedURLException.
        URL formActionUrl = new URL(formAction);
        String formBody = buildLoginForm(username, password, authPage);
        HttpResponse postAuthResponse = HttpFetcher.post(httpClient, formActionUrl, formBody);

        // A 200 means the form came back instead of a redirect, which is taken as rejected
        // credentials.
        if (postAuthResponse.getStatusCode() == 200) {
            LOG.info("Mihanblog Authencitation failed : status code is 200");
            messageBus.print(ExtractorMessage.AUTHENTICATION_ERROR,"");
            throw new BadCredentialsException();
        } else if (postAuthResponse.getStatusCode() == 301) {
            List<String> locationHeaders = postAuthResponse.getHeaders().get(LOCATION_HEADER);
            // Only the first Location value is examined, and it is compared with the dashboard
            // path ignoring case.
            String redirectLocation = locationHeaders.get(0);
            if (!DASHBOARD_PATH.equalsIgnoreCase(redirectLocation)) {
                LOG.info("Mihanblog authentication failed : redirect to : " + redirectLocation);
                messageBus.print(ExtractorMessage.AUTHENTICATION_ERROR,"");
                throw new BadCredentialsException();
            }

        } else {
            // status code unexpected!
            LOG.error("Unexpected status code in mihanblog: login page : " + postAuthResponse.getStatusCode());
            // Any status other than 200 or 301 is treated as a network problem, not as bad
            // credentials.
            throw new NetworkException("Unexpected status code : " + postAuthResponse.getStatusCode());
        }
        messageBus.print(ExtractorMessage.AUTHENTICATED, "");
        String redirectLocation = postAuthResponse.getHeaders().get(LOCATION_HEADER).get(0);

        if (redirectLocation.startsWith("/")) {
            redirectLocation = "http://mihanblog.com" + redirectLocation;
        }

        if (SIGNIN_URL.equals(redirectLocation)) {
            throw new BadCredentialsException();
        }

        // The fetched dashboard page becomes the authenticated page that the other extractors
        // receive.
        return HttpFetcher.fetchTagNode(redirectLocation, httpClient, 200,
                cleaner);
    }

    /**
     * Logs in with a sample blog name, using a fresh client and cleaner, and prints the returned
     * page.
     */
    public static void main(String[] args) throws MalformedURLException {
        HttpClient client = HttpFetcher.createClient();
        ConsoleMessageSink consoleMessageSink = new ConsoleMessageSink();
        HtmlCleaner cleaner = new HtmlCleaner();
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.MIHANBLOG);
        blog.getSourceCredentials().setBlogName("demo_user");
        MihanblogInitiator initiator = new MihanblogInitiator(client,
                consoleMessageSink, cleaner, blog);
        TagNode node = initiator.login("demo_user", "<PASSWORD>");
        System.out.println(node);
    }
}

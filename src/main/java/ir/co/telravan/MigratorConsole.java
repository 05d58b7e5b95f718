/*
 * Text-menu front end for the migration tool, built on a weblog store rooted at the shared data
 * directory. start must be called first: it chooses the system console, or a Scanner on stdin when
 * there is none, opens the output writer, and optionally checks for updates. It then loops on a
 * main menu where the user adds a weblog or picks one by number to authenticate, download, upload,
 * clean, redirect or save it. The class also serves as the updater's download listener and prints
 * progress lines prefixed with [UPDATER].
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Credentials;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.extractors.blogfa.backup.BlogfaBackupParser;
import ir.co.telravan.desktop.migration.core.uploader.WeblogSender;
import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;
import ir.co.telravan.desktop.migration.core.util.messaging.ConsoleMessageSink;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.desktop.updater.core.update.Updater;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigratorConsole implements DownloadListener {

    private static final Logger LOG = LoggerFactory.getLogger(MigratorConsole.class);

    private WeblogStore weblogStore;
    /**
     * Null when the process has no interactive console; then scanner is set instead, and readLine
     * and readPassword choose between the two.
     */
    private Console console;
    private Scanner scanner;
    private OutputStreamWriter output;
    private MessageSink messageSink;

    public MigratorConsole() {

        String dataDir = AppContext.getInstance().getDataDir();
        this.weblogStore = new WeblogStore(dataDir);
        this.messageSink = new ConsoleMessageSink();

    }

    private void checkForUpdates() {

        // Any failure during the update is printed and swallowed so that the menu still starts.
        try {
            Updater updater = AppContext.getInstance().createUpdater();
            // Only a positive size triggers downloading and then writeChanges, in that order, with
            // this object receiving the progress callbacks.
            long updateSize = updater.checkAvailable(this);
            if (updateSize > 0) {
                updater.downloadResources(this);
                updater.writeChanges();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() throws IOException {

        console = System.console();
        if (console == null) {
            scanner = new Scanner(System.in);
        }

        output = new OutputStreamWriter(System.out);

        if (MigrationConfigCenter.getInstance().isUpdateEnabled()) {
            checkForUpdates();
        }
        runMainMenu();

    }

    private void runMainMenu() throws IOException {

        // The loop ends only through System.exit on "e". These options are case-insensitive, "r"
        // just redraws the list, and any other input is treated as a weblog number.
        while (true) {
            output.write("\n");
            output.write("Migrator [Main-Menu]\n");
            flushOutput();
            output.write("Select an option :\n");
            printWeblogList();
            output.write("a. Add new weblog\n");
            output.write("r. Refresh\n");
            output.write("e. Exit\n");
            output.flush();
            String option = readLine();

            if (option.equalsIgnoreCase("a")) {
                createWeblog();
            } else if (option.equalsIgnoreCase("e")) {
                System.exit(0);
            } else if (option.equalsIgnoreCase("r")) {
                continue;
            } else {
                selectWeblog(option);
            }

        }

    }

    private void selectWeblog(String option) throws IOException {

        // Valid numbers run from 0 to size-1, matching the indices printed by printWeblogList. For
        // example, with 3 weblogs "3" prints Wrong number.
        int index = -1;

        try {
            index = Integer.parseInt(option);
            if (index < 0 || index >= weblogStore.getWeblogs().size()) {
                output.write("Wrong number");
                return;
            }
        } catch (Exception e) {
            output.write("Unexpected option : " + option + " , expected an integer number.\n");
            return;
        }

        Blog blog = weblogStore.getWeblogs().get(index);
        // The job can be null, as the checks below show. In that case "a" and the redirect do
        // nothing, and "d" asks for a file for the file handler instead. The job and handler are
        // created once and reused on each pass of the submenu.
        MigrationJob job = ImporterFactory.createExtractor(blog, messageSink);
        FileHandler fileHandler = ImporterFactory.createFileImporter(blog);

        while (true) {
            output.write("Selected : " + blog.toString() + "\n");
            flushOutput();
            output.write("This post contains :");
            output.write("\n\tPosts       : " + blog.getPosts().size());
            output.write("\n\tComments    : " + blog.countComments());
            output.write("\n\tSide Pages  : " + blog.getSidePageList().size());
            output.write("\n\tDaily-Links : " + blog.getDailyLinks().size());
            output.write("\n\tBlog-Links  : " + blog.getBlogLinks().size());
            output.write("\n");

            output.write("a.  Authenticate\n");
            output.write("b.  Set Blog.ir credentials\n");
            output.write("cl. clean local data\n");
            output.write("C.  Clean Blog.ir account\n");
            output.write("POSTS.  Clean migrated posts from Blog.ir account\n");
            if (blog.getProvider() == SupportedProvider.BLOGFA) {
                output.write("bk. Recover a backup file\n");
            }
            output.write("d.  Download\n");
            output.write("u.  Upload\n");
            output.write("s.  Send redirect post\n");
            output.write("bd. Download blog data\n");
            output.write("D.  Delete weblog\n");
            output.write("S.  Save changes\n");
            output.write("x.  exit te menu\n");

            output.flush();

            option = readLine();

            try {
                // Options here are case-sensitive: "d" downloads while "D" deletes, and "s" sends
                // the redirect while "S" saves. "bk" is accepted for any provider; only the menu
                // line is limited to Blogfa.
                switch (option) {
                    case "x":
                        return;
                    case "D":
                        // The deletion is saved at once, and the submenu returns because the blog
                        // is no longer in the list.
                        weblogStore.deleteWeblog(blog);
                        weblogStore.saveAll();
                        return;
                    case "a":
                        if (job != null) {
                            job.authenticate();
                        }
                        break;
                    case "b":
                        editBlogCredentials(blog);
                        break;
                    case "bk":
                        recoverBlogfaBackup(blog);
                        break;
                    case "bd":
                        downloadBlogData(blog);
                        break;
                    case "cl":
                        clearLocalData(blog);
                        break;
                    case "C":
                        cleanAccount(blog, true);
                        break;
                    case "POSTS":
                        cleanAccount(blog, false);
                        break;
                    case "d":
                        if (job != null) {
                            job.extractAll();
                        } else {
                            File file;
                            // Prompts again until the typed path exists.
                            do {
                                printLine("Please enter file address");
                                file = new File(readLine());
                            } while (!file.exists());
                            fileHandler.handle(file);
                        }
                        break;
                    case "u":
                        uploadWeblog(blog);
                        break;
                    case "s":
                        String uri = blog.getTargetCredentials().getBlogName();
                        // When no target blog name is set, a fixed address is used; otherwise the
                        // blog's own target URL is used.
                        if (uri == null || uri.equals("")) {
                            uri = "redirect-target.example";
                        } else {
                            uri = blog.getTargetUrl();
                        }
                        if (job != null) {
                            job.redirectTo(uri);
                        }
                        break;
                    case "S":
                        saveChanges();
                        break;
                    default:
                        output.write("Option " + option + " is undefined, please try again\n");
                }
            } catch (Exception e) {
                LOG.warn("Exception in shell : ", e);
            }

        }

    }

    private void recoverBlogfaBackup(Blog blog) throws IOException {

        output.write("Enter backup file address\n");
        output.flush();
        // Both paths are read before parsing. A parse IOException is logged, not shown to the
        // user.
        String backupFileAddress = readLine();
        output.write("Enter exclusions file address\n");
        output.flush();
        String exclusionsFileAddress = readLine();

        File backupFile = new File(backupFileAddress);
        File exclusionsFile = new File(exclusionsFileAddress);

        try {
            BlogfaBackupParser blogfaBackupParser =
                    new BlogfaBackupParser(backupFile, exclusionsFile, blog);
            blogfaBackupParser.parse();
        } catch (IOException e) {
            LOG.error("Exception in parsing backup file", e);
        }

    }

    private void downloadBlogData(Blog blog) {
        BlogDownloader blogDownloader = new BlogDownloader(blog);
        blogDownloader.downloadAll();
    }

    /**
     * Only the in-memory lists are emptied; the change reaches storage only when the user saves
     * with "S".
     */
    private void clearLocalData(Blog blog) {

        blog.getPosts().clear();
        blog.getBlogLinks().clear();
        blog.getDailyLinks().clear();
        blog.getSidePages().clear();
    }

    private void uploadWeblog(Blog blog) {

        WeblogSender sender = new WeblogSender(blog);
        sender.sendWeblog(messageSink);

    }

    private void saveChanges() {
        weblogStore.saveAll();
    }

    /**
     * true cleans the whole target account (option "C"); false cleans only posts (option "POSTS").
     */
    private void cleanAccount(Blog blog, boolean all) {
        BlogCleaner blogCleaner = new BlogCleaner(blog);
        if (all) {
            blogCleaner.cleanAll();
        } else {
            blogCleaner.cleanPosts();
        }
    }

    /**
     * Sets the target credentials that uploading and redirecting read. The migration key is read
     * with readLine, so it is echoed, and it is stored as the password.
     */
    private void editBlogCredentials(Blog blog) {

        try {
            printLine("Enter Blog name : ");
            String blogName = readLine();

            printLine("Enter username");
            String userName = readLine();

            printLine("Enter migrationKey");
            String password = readLine();

            Credentials credentials = blog.getTargetCredentials();
            credentials.setUserName(userName);
            credentials.setBlogName(blogName);
            credentials.setPassword(password);

        } catch (IOException e) {
            LOG.error("Error in setting blog credentials", e);
        }
    }

    /**
     * Repeats until a weblog is created; an invalid provider choice or a failed creation goes back
     * to the provider prompt. WordPress, Blogger and Movable Type weblogs are created from a name
     * alone, and every other provider needs credentials that pass authentication.
     */
    private void createWeblog() throws IOException {

        Blog blog = null;

        while (true) {
            flushOutput();
            SupportedProvider provider = chooseProvider();
            if (provider == null) {
                printLine("Invalid service provider, try again.");
            } else {
                if (provider == SupportedProvider.WORDPRESS
                        || provider == SupportedProvider.BLOGGER
                        || provider == SupportedProvider.MOVABLETYPE) {
                    blog = createWeblogFromFile(provider);
                } else {
                    blog = createWeblogWithCredentials(provider);
                }
                if (blog != null) {
                    break;
                }
            }

            flushOutput();

        }
    }

    /**
     * The one name is used as both blog name and user name in the source credentials, and the
     * weblog is saved at once. Any exception is logged and null is returned, so createWeblog asks
     * again.
     */
    private Blog createWeblogFromFile(SupportedProvider provider) {

        try {
            Blog blog;
            printLine("Enter weblog name : ");
            String blogName = readLine();
            blog = new Blog();
            blog.setProvider(provider);
            blog.getSourceCredentials().setBlogName(blogName);
            blog.getSourceCredentials().setUserName(blogName);

            weblogStore.addWeblog(blog);
            weblogStore.saveAll();
            return blog;
        } catch (Exception e) {
            LOG.error("Unexpected error in creating weblog from file", e);
        }

        return null;
    }

    private Blog createWeblogWithCredentials(SupportedProvider provider) throws IOException {

        Blog blog;
        printLine("Enter weblog name:");
        String blogName = readLine();
        printLine("Enter username :");
        String userName = readLine();
        printLine("Enter password :");
        // Input is hidden only with a real console; the Scanner fallback reads it as plain text.
        String password = readPassword();

        blog = new Blog();
        blog.setProvider(provider);

        Credentials credentials = blog.getSourceCredentials();
        credentials.setBlogName(blogName);
        credentials.setUserName(userName);
        credentials.setPassword(password);

        // Only a weblog that authenticates is added to the store and saved.
        if (authenticate(blog)) {
            weblogStore.addWeblog(blog);
            weblogStore.saveAll();
            return blog;
        } else {
            printLine("Could not authenticate , try again");
            return null;
        }

    }

    /**
     * Returns true only when an extractor exists and its authenticate call returns without
     * throwing. Each kind of failure is logged under its own message and gives false.
     */
    private boolean authenticate(Blog blog) {

        MigrationJob job = ImporterFactory.createExtractor(blog, messageSink);
        try {
            if (job != null) {
                job.authenticate();
                return true;
            } else {
                return false;
            }

        } catch (NetworkException e) {
            LOG.warn("Network failure", e);
        } catch (XPathException e) {
            LOG.warn("Bad structure", e);
        } catch (BadCredentialsException e) {
            LOG.warn("Bad credentials", e);
        } catch (InterruptedException e) {
            LOG.warn("Interrupted", e);
        } catch (Exception e) {
            LOG.warn("Could not finish the task", e);
        }
        return false;
    }

    private SupportedProvider chooseProvider() throws IOException {

        printLine("Select your service provider :");

        int i = 0;
        // Numbers only the enabled providers, in enum order, counting from 0.
        for (SupportedProvider provider : SupportedProvider.values()) {
            if (provider.isEnabled()) {
                printLine(i + ". " + provider.getAddress());
                i++;
            }
        }

        String line = readLine();
        int option;
        try {
            option = Integer.parseInt(line);
        } catch (NumberFormatException e) {
            return null;
        }

        // Repeats the same counting to map the number back to a provider. If the values are A
        // (enabled), B (disabled) and C (enabled), the menu shows 0 and 1, and input "1" returns
        // C. Input that is non-numeric or out of range gives null.
        i = 0;
        for (SupportedProvider provider : SupportedProvider.values()) {
            if (provider.isEnabled()) {
                if (option == i++) {
                    return provider;
                }
            }
        }

        return null;
    }

    private String readLine() {
        try {
            if (console == null) {
                return scanner.nextLine();
            } else {
                return console.readLine();
            }
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    private String readPassword() {
        if (console == null) {
            return scanner.nextLine();
        } else {
            return new String(console.readPassword());
        }
    }

    private void printLine(String str) throws IOException {

        output.write(str + "\n");
        output.flush();
    }

    /**
     * Writes nothing; it only pushes out text still buffered in the writer.
     */
    private void flushOutput() throws IOException {

        output.write("");
        output.flush();

    }

    private void printWeblogList() throws IOException {

        List<Blog> blogList = weblogStore.getWeblogs();

        // Numbered from 0, the same indices selectWeblog accepts.
        for (int i = 0; i < blogList.size(); i++) {
            output.write(i + ". " + blogList.get(i).toString());
            output.write("\n");
        }

        output.write("\n");
    }

    @Override
    public void onStart(String resourceId, long totalSize, long currentSize) {
        // In every callback a null resource ID is shown as an empty string.
        String shownId = "";
        if (resourceId != null) {
            shownId = resourceId;
        }
        printUpdaterMessage(shownId + " started , size : " + totalSize);
    }

    @Override
    public void onProgress(String resourceId, long bytesWritten, long changeSize, float downloadSpeed) {
        String shownId = "";
        if (resourceId != null) {
            shownId = resourceId;
        }

        printUpdaterMessage("Progress on " + shownId + " : " + bytesWritten + " speed : "
                + downloadSpeed);
    }

    @Override
    public void onComplete(String resourceId, String message, Path file) {
        String shownId = "";
        if (resourceId != null) {
            shownId = resourceId;
        }

        printUpdaterMessage(shownId + " finished, result : " + message);
    }

    @Override
    public void onRetryError(String resourceId, Exception e) {
        String shownId = "";
        if (resourceId != null) {
            shownId = resourceId;
        }
        printUpdaterMessage(shownId + " aborted due to a " + e.getMessage());
    }

    /**
     * Retries print nothing; only the final failure or retry error is reported.
     */
    @Override
    public void onRetry(String resourceId, int retryCount) {

    }

    @Override
    public void onFailure(String resourceId, Exception e) {
        String shownId = "";
        if (resourceId != null) {
            shownId = resourceId;
        }
        printUpdaterMessage("Failed to download " + shownId);
    }

    /**
     * IOException is printed here rather than passed on, because the listener methods do not
     * declare it.
     */
    private void printUpdaterMessage(String message) {
        try {
            printLine("[UPDATER] -> " + message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

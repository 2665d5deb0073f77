package unnamed;

import it.evdano.NotesOnThePhone;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Provides a user inteface to browse the file system and
 * open an image.
 * On startup the graphics directory path is probed using the
 * System.getProperty method. If the fileconn.dir.graphics property is
 * not present the roots are listed using the FileSystemRegistry
 * class.
 * If a FILE_ROOTS event occurs, the roots are reloaded and the
 * graphics directory (or the root selection list) is shown again.
 * This is obtained enqueuing a new task in the TaskQueue object.
 * <p/>
 * When a directory is opened, only folders and .jpg, .jpeg, .png
 * and .gif files are shown to the user. This is obtained using
 * filtered list calls on the FileConnection object, each name checked
 * again, since some devices (MicroEmulator) ignore the filter.
 */
public final class ImageBrowser extends List implements
        CommandListener, FileSystemListener {

    /**
     * Reference to the main Midlet object.
     */
    private NotesOnThePhone midlet;


    /**
     * The icon of a root.
     */
    private Image rootIcon;


    /**
     * The icon of the folder.
     */
    private Image folderIcon;

    /**
     * The icon of the file.
     */
    private Image fileIcon;

    /**
     * The system dependent file separator.
     */
    private static final String fileSeparator = System.getProperty(
            "file.separator") != null
            ? System.getProperty("file.separator")
            : "/";

    /**
     * The open command.
     */
    private Command openCommand;

    /**
     * The cancel command.
     */
    private Command cancelCommand;

    /**
     * The file connection.
     */
    private FileConnection currentConnection = null;

    /**
     * The task queue for asyncronous tasks.
     */
    private TaskQueue taskQueue = null;

    /**
     * The vector of roots. Ex: / SDCard/ MMC/ etc.
     */
    private Vector rootPaths = null;

    /**
     * Displays the list of roots.
     */
    private void showRoots() {
        // Displays the list of roots.
        setTitle("[Roots]");
        // Clearing currentConnection afterwards matters: a null connection is what makes
        // openSelected treat the next directory choice as a root and open it with Connector.open.
        deleteAll();
        Enumeration rootsEnum = rootPaths.elements();
        while (rootsEnum.hasMoreElements()) {
            append(((String) rootsEnum.nextElement()).
                    substring(1), rootIcon);
        }
        // Makes sure the currentConnection is null
        currentConnection = null;
    }

    /**
     * Enumerates the roots.
     */
    private void loadRoots() {

        // Enumerate the roots.
        if (!rootPaths.isEmpty()) {
            // The vector is emptied before re-listing, so a reload after a FILE_ROOTS event never
            // leaves duplicate or vanished roots in the cache.
            rootPaths.removeAllElements();
        }
        try {
            Enumeration rootsEnum =
                    FileSystemRegistry.listRoots();

            while (rootsEnum.hasMoreElements()) {
                // The separator prefix puts entries in the same form as FileConnection.getPath() +
                // getName(), e.g. "/SDCard/". This lets the ".." check in openSelected match a
                // root with Vector.contains.
                rootPaths.addElement(fileSeparator + rootsEnum.nextElement());
            }

        } catch (Throwable t) {
            // Any failure is reported and the vector keeps whatever roots were added before it,
            // possibly none. showRoots then lists only those.
            midlet.showError(t.getMessage(), this);
        }
    }

    /**
     * Handles the selected file system item.
     * If the selected item is a name of a directory then that directory
     * is opened and listed. If it is a file then the file is opened
     * and the image displayed.
     */
    private void openSelected() {

        // getSelectedIndex returns -1 when the list is empty, and then nothing is opened.
        int index = getSelectedIndex();
        if (index >= 0) {
            // Entries without a trailing separator, other than "..", are image files. Their URL is
            // the open directory's URL followed by the entry name.
            String selected = getString(index);
            // Directory names from FileConnection.list end with "/", and so do the root names
            // shown by showRoots. ".." has no trailing separator and is handled by the next
            // branch.
            if (selected.endsWith(fileSeparator)) {
                // a directory is selected
                try {
                    if (currentConnection == null) {
                        // open a root connection
                        currentConnection =
                                (FileConnection) Connector.open(
                                        "file:///"
                                        + selected, Connector.READ);
                    } else {
                        //Open an inner directory
                        FileConnection parentConnection = currentConnection;
                        currentConnection =
                                (FileConnection) Connector.open(
                                        currentConnection.getURL()
                                        + selected, Connector.READ);
                        parentConnection.close();
                    }
                    // A new FileConnection is opened for each directory, and the one it replaces
                    // is closed: setFileConnection does nothing on some devices, MicroEmulator
                    // among them.
                    listDirectory();
                } catch (IOException e) {
                    midlet.showError(e.getMessage(), this);
                } catch (SecurityException e) {
                    midlet.showError(e.getMessage(), this);
                }
            } else if (selected.equals("..")) {
                // go to the parent directory
                String parent = currentConnection.getPath()
                        + currentConnection.getName();
                // getPath() + getName() is the path of the directory now open, e.g. "/SDCard/"
                // when standing at a root. When it is a root, ".." returns to the root list
                // instead of moving the connection up.
                if (rootPaths.contains(parent)) {
                    // the requested parent directory
                    // is a root path
                    try {
                        currentConnection.close();
                    } catch (IOException e) {
                    }

                    // display the list of roots
                    showRoots();
                } else {
                    try {
                        // move the currentConnection
                        // to the parent directory
                        FileConnection childConnection = currentConnection;
                        currentConnection =
                                (FileConnection) Connector.open(
                                        "file://" + currentConnection.getPath(),
                                        Connector.READ);
                        childConnection.close();
                        listDirectory();
                    } catch (IOException e) {
                        midlet.showError(e.getMessage(), this);
                    }
                }
            } else {
                // Load an image from the local file system.
                openImage(currentConnection.getURL() + selected);
            }
        }
    }

    /**
     * Constructor.
     *
     * @param midlet the main Midlet object.
     */
    public ImageBrowser(NotesOnThePhone midlet) {
        // IMPLICIT lists fire the select command on selection; setSelectCommand below makes that
        // command openCommand.
        super("Notes On The Phone", Choice.IMPLICIT);
        rootPaths = new Vector();
        this.midlet = midlet;
        // load the root, folder and file icons
        try {
            // If an icon is missing, its field stays null and the icons after it are not tried.
            // Entries are then appended without an image.
            rootIcon = Image.createImage("/root.png");
            folderIcon = Image.createImage("/folder.png");
            fileIcon = Image.createImage("/file.png");
        } catch (IOException e) {
        }

        // define the open and cancel commands
        openCommand = new Command("Open", Command.ITEM, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 2);
        addCommand(openCommand);
        addCommand(cancelCommand);
        setSelectCommand(openCommand);

        // set the command listener
        setCommandListener(this);
        // File system access runs on the TaskQueue thread, not in the constructor, so building
        // this screen does not wait on Connector.open or listing.
        taskQueue = new TaskQueue();
        taskQueue.enqueue(
                new Runnable() {
                    public void run() {
                        try {
                            // Get the Graphics directory path
                            String defaultPath =
                                    System.
                                    getProperty(
                                    "fileconn.dir.graphics");

                            // Always load the roots
                            // so we have a roots cache available
                            loadRoots();

                            // fileconn.dir.graphics holds a full file URL, so it is opened
                            // directly. On IOException the roots are shown with the error.
                            if (defaultPath != null) {
                                currentConnection =
                                        (FileConnection) Connector.open(
                                        defaultPath, Connector.READ);
                                // get the list
                                listDirectory();
                            } else {
                                // no default path to
                                // open the graphics folder
                                // so show all the roots.
                                showRoots();
                            }
                        } catch (IOException e) {
                            showRoots();
                            midlet.showError(e.getMessage(), ImageBrowser.this);
                        } catch (SecurityException e) {
                            midlet.showError(e.getMessage(), ImageBrowser.this);
                        }
                    }
                });

        // Root changes arriving from now on are queued behind the initial load, because both run
        // on the same single worker thread.
        FileSystemRegistry.addFileSystemListener(this);
    }

    /**
     * Handler for the events generated by the user's selection.
     * If the openCommand has been selected, then open the selected file or
     * browse inside the selected directory.
     * If the cancelCommand has been selected then ask midlet to go back to
     * the main screen.
     *
     * @param command     the command to handle.
     * @param displayable the screen that the command has been received from.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == openCommand) {
            // While any task is queued or running, Open presses are dropped. This keeps several
            // opens from piling up against a selection that may change under them.
            if (taskQueue.isIdle()) {
                // run in the taskQueue thread to avoid blocking
                taskQueue.enqueue(
                        new Runnable() {
                            public void run() {
                                openSelected();
                            }
                        });
            }
        } else if (command == cancelCommand) {
            midlet.showMainScreen();
        }
    }

    /**
     * Handler for the FILE_ROOTS events.
     * Reloads the roots, then lists the graphics directory if it is
     * known, otherwise displays the list of the roots.
     *
     * @param event       the FILE_ROOTS event. See FileSystemListener.
     * @param pathToRoots a String containing a path to a root directory that
     *                    has been added or removed.
     */
    public void rootChanged(int event, String pathToRoots) {
        // The event type and path are not used; every root change triggers the same full reload as
        // startup.
        taskQueue.enqueue(
                new Runnable() {
                    public void run() {
                        try {
                            // Get the Graphics directory path
                            String defaultPath =
                                    System.
                                    getProperty(
                                    "fileconn.dir.graphics");

                            // Always load the roots
                            // so we have a roots cache available
                            loadRoots();

                            // The connection open now is closed before it is replaced.
                            if (currentConnection != null) {
                                currentConnection.close();
                            }
                            if (defaultPath != null) {
                                currentConnection =
                                        (FileConnection) Connector.open(
                                        defaultPath, Connector.READ);
                                // get the list
                                listDirectory();
                            } else {
                                // no default path to
                                // open the graphics folder
                                // so show all the roots.
                                showRoots();
                            }
                        } catch (IOException e) {
                            showRoots();
                            midlet.showError(e.getMessage(), ImageBrowser.this);
                        } catch (SecurityException e) {
                            midlet.showError(e.getMessage(), ImageBrowser.this);
                        }
                    }
                });
    }


    /**
     * Shows the content of the directory pointed by the currentConnection.
     */
    private void listDirectory() {
        try {
            setTitle("[" + currentConnection.getURL() + "]");
            deleteAll();
            // add the .. parent indicator
            append("..", folderIcon);
            Enumeration dirEnum;
            // list the folders
            dirEnum = currentConnection.list("*", false);
            while (dirEnum.hasMoreElements()) {
                String fileName = (String) dirEnum.nextElement();
                if (fileName.endsWith(fileSeparator)) {
                    append(fileName, folderIcon);
                }
            }
            // list the *.jpg files
            dirEnum = currentConnection.list("*.jpg", false);
            while (dirEnum.hasMoreElements()) {
                String fileName = (String) dirEnum.nextElement();
                if (fileName.endsWith(".jpg")) {
                    append(fileName, fileIcon);
                }
            }
            // list the *.jpeg files
            dirEnum = currentConnection.list("*.jpeg", false);
            while (dirEnum.hasMoreElements()) {
                String fileName = (String) dirEnum.nextElement();
                if (fileName.endsWith(".jpeg")) {
                    append(fileName, fileIcon);
                }
            }
            // list the *.png files
            dirEnum = currentConnection.list("*.png", false);
            while (dirEnum.hasMoreElements()) {
                String fileName = (String) dirEnum.nextElement();
                if (fileName.endsWith(".png")) {
                    append(fileName, fileIcon);
                }
            }
            // list the *.gif files
            dirEnum = currentConnection.list("*.gif", false);
            while (dirEnum.hasMoreElements()) {
                String fileName = (String) dirEnum.nextElement();
                if (fileName.endsWith(".gif")) {
                    append(fileName, fileIcon);
                }
            }
        } catch (IOException e) {
            // A SecurityException, e.g. denied file access, is reported like an I/O error, and the
            // partly filled list stays on screen.
            midlet.showError(e.getMessage(), this);
        } catch (SecurityException e) {
            midlet.showError(e.getMessage(), this);
        }
    }

    /**
     * Opens the image passed as argument.
     *
     * @param url the url of the image to open.
     */
    private void openImage(String url) {
        try {
            // Decoding a large image inside the ImagePickerCanvas constructor can run out of heap.
            // That OutOfMemoryError is caught below and turned into a message, leaving this
            // browser on screen.
            // Load the image.
            ImagePickerCanvas imagePicker = new ImagePickerCanvas(midlet, url);

            // Display the image picker for the user to pick
            // a part of the image.
            midlet.getDisplay().setCurrent(imagePicker);
        } catch (OutOfMemoryError e) {
            midlet.showError(
                    "Image too big. Resize the image and "
                    + "repeat the operation.", this);
        } catch (IOException e) {
            midlet.showError(e.getMessage(), this);
        }
    }
}

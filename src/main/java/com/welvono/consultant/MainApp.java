/*
 * Starts the desktop client and hands control to the first window. main takes a single-instance
 * file lock, picks programName from desktop-entry files in the working directory, sets up the look
 * and feel, fonts, theme and version data, then decides whether an update check must finish before
 * the UI appears. startApplication runs on the event dispatch thread and turns the Servers
 * directory into Server and Expert objects through parseServersDir. It then opens server
 * selection, an expert table for a single server, or connects straight away when there is exactly
 * one server with one expert. Connection work runs on background threads and posts windows and
 * error dialogs back through SwingUtilities.invokeLater; billing-type servers first pass through
 * the login window built by loginToServer.
 */
package com.welvono.consultant;

import com.welvono.common.settings.SettingsManager;
import com.welvono.common.signature.Signature;
import com.welvono.consultant.callbacks.UICallback;
import com.welvono.consultant.callbacks.UICallbackHandler;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.controllers.ServerSelectionController;
import com.welvono.consultant.controllers.StudyQueueController;
import com.welvono.consultant.logic.ClientWorker;
import com.welvono.consultant.logic.ServerUpdater;
import com.welvono.consultant.ini.IniFile;
import com.welvono.consultant.network.exceptions.ServerException;
import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.views.ExpertsView;
import com.welvono.consultant.views.LogView;
import com.welvono.consultant.views.ProgressDialog;
import com.welvono.consultant.views.ProgressFrame;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.network.cgm.server.ServerApi;
import com.welvono.network.update.server.UpdateServerClient;
import com.formdev.flatlaf.FlatLightLaf;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Главный класс, здесь старт приложения
 */
public class MainApp {
  private static final Logger log = LoggerFactory.getLogger(MainApp.class);
  /**
   * Filled once in main from version.properties, or set to the fallback values when that file
   * cannot be read or parsed; the version is also handed to ServerUpdater.
   */
  public static String version;
  public static String buildDate;
  /**
   * Default name, which main may replace with the alternative name during the directory scan,
   * before any window exists.
   */
  public static String programName = "МИОКАРД-30";
  /**
   * Relative path, so the lock file is created in the working directory and two copies started
   * from different directories do not block each other.
   */
  private static final String lockFileName = "mutexCons";

  public static void main(String[] args) {
    log.info("Start " + programName);

    // The lock is taken before any other work, so a second copy exits with status 0 without
    // showing a window or touching settings.
    if (!acquireInstanceLock()) {
      log.info("Instance of program is already running!");
      System.exit(0);
    }

    try {
      // The scan uses the working directory (user.dir), not the location of the jar, and a null
      // listing skips it entirely.
      File programDirectory = new File(System.getProperty("user.dir"));
      if (programDirectory.isDirectory() && programDirectory.listFiles() != null) {
        // The first matching file wins because of the break. A name containing the m12 entry, any
        // name containing the alternative marker, or an m30 entry whose UTF-8 text contains that
        // marker all switch the name. An m30 entry without the marker does not stop the loop. A
        // read failure is logged and the name stays as it was when the failure happened.
        for (File f : Objects.requireNonNull(programDirectory.listFiles())){
          if (f.getName().contains("m12consultant.desktop")){
            programName = "МИОКАРД-12";
            break;
          } else if (f.getName().equals("m30consultant.desktop")) {
            String content = FileUtils.readFileToString(f, StandardCharsets.UTF_8);
            if (content.contains("Миокард-12")){
              programName = "МИОКАРД-12";
              break;
            }
          } else if (f.getName().contains("Миокард-12")) {
            programName = "МИОКАРД-12";
            break;
          }
        }
      }
    } catch (Exception ex){
      log.error(ex.getMessage(), ex);
    }

    // Anonymous subclass that always reports window-decoration support, so FlatLaf draws its own
    // title bars; setup runs before any Swing component is created.
    FlatLightLaf flatLightLaf = new FlatLightLaf(){
      @Override
      public boolean getSupportsWindowDecorations() {
        return true;
      }
    };
    FlatLightLaf.setup(flatLightLaf);

    log.info("set ui settings and fonts");

    try {
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      // The fonts are registered with the graphics environment so components can ask for them by
      // family name; a font file that is malformed or unreadable is ignored and the default fonts
      // remain.
      ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, Objects.requireNonNull(MainApp.class.getResourceAsStream("/fonts/Roboto-Regular.ttf"))));
      ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, Objects.requireNonNull(MainApp.class.getResourceAsStream("/fonts/Roboto-Medium.ttf"))));
      ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, Objects.requireNonNull(MainApp.class.getResourceAsStream("/fonts/Roboto-Bold.ttf"))));
      ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, Objects.requireNonNull(MainApp.class.getResourceAsStream("/fonts/Roboto-Light.ttf"))));
    } catch (FontFormatException | IOException e) {
    }
    System.setProperty("awt.useSystemAAFontSettings", "on");
    System.setProperty("swing.aatext", "true");

    // The context hands out shared beans by class; SettingsManager here and Signature later come
    // from it.
    ApplicationContext applicationContext = new ApplicationContext();
    SettingsManager settingsManager = applicationContext.getBean(SettingsManager.class);



    // Only theme value 1 switches to the dark palette; any other value keeps the light one. The
    // palette is chosen before setUiManagerDefaults runs.
    int theme = settingsManager.getLastSavedProgramSettings().getOthersSection().getTheme();
    switch (theme) {
      case 1 -> StyleAndPalette.setDarkTheme();
    }

    StyleAndPalette.setUiManagerDefaults();

    Properties properties = new Properties();
    try {
      // The build date is cut to its first 10 characters, read as yyyy-MM-dd, then reformatted as
      // dd.MM.yyyy, so a timestamp with a time part still parses.
      properties.load(MainApp.class.getClassLoader().getResourceAsStream("properties/version.properties"));
      version = properties.getProperty("version");
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      Date date = sdf.parse(properties.getProperty("date").substring(0, 10));
      sdf.applyPattern("dd.MM.yyyy");
      buildDate = sdf.format(date);
    } catch (IOException | ParseException | NumberFormatException e) {
      log.error(e.getMessage(), e);
      version = "0.0.0";
      buildDate = "1.01.2021";
    }

    log.info("Version " + version + " " + buildDate);

    // The plain callback is wrapped in a dynamic proxy below, so every UICallback method
    // ServerUpdater calls passes through UICallbackHandler before reaching ProgressUiCallback.
    UICallback callback = createUiCallback();

    ServerUpdater serverUpdater = new ServerUpdater((UICallback) Proxy.newProxyInstance(
            StudyQueueController.class.getClassLoader(),
            new Class[]{UICallback.class},
            new UICallbackHandler(callback)), version, new UpdateServerClient(10000, 1,
            0) ,new ServerApi(2 * 60 * 1000, 1, 0));

    // The absence of this file marks the first start: the update check then runs unconditionally
    // and the saved update settings below are never consulted.
    File file = new File("res/lastecg.properties");

    if (!file.exists()) { // проверка на первый запуск
      checkUpdateThenStart(serverUpdater, applicationContext);
      return;
    } else {
      // On every later start the printer section is set to 1 and the settings file is rewritten
      // before the update decision.
      settingsManager.getLastSavedProgramSettings().getPrinterSection().setPrinter(1);
      settingsManager.saveSettings(settingsManager.getLastSavedProgramSettings());
    }

    // With update checking off, no check runs and control falls through to the plain start at the
    // end; frequency 0 means a check on every start.
    if (settingsManager.getLastSavedProgramSettings().getUpdateSection().isUpdateChecking()) {
      if (settingsManager.getLastSavedProgramSettings().getUpdateSection().getUpdatingFreq() == 0) {
        checkUpdateThenStart(serverUpdater, applicationContext);
        return;
      }
      Date lastCheckingDate = null;
      if (new File("res/lastecg.properties").exists()) {
        // A missing key, an unreadable file or a value that is not dd.MM.yyyy leaves
        // lastCheckingDate null, which forces a check now.
        try (InputStream in = new FileInputStream("res/lastecg.properties")) {
          Properties last = new Properties();
          last.load(in);
          String value = last.getProperty("lastCheckingDate");
          if (value != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            lastCheckingDate = sdf.parse(value);
          }
        } catch (IOException | ParseException e) {
          log.error(e.getMessage(), e);
          lastCheckingDate = null;
        }
      }
      if (lastCheckingDate == null) {
        checkUpdateThenStart(serverUpdater, applicationContext);
        return;
      }
      // lastCalendar sits at midnight of the stored day while todayCalendar carries the current
      // time, so on the threshold day itself today is not before the threshold and the check runs.
      Calendar lastCalendar = Calendar.getInstance();
      lastCalendar.setTime(lastCheckingDate);
      Calendar todayCalendar = Calendar.getInstance();
      // The rules count from the date of the last check, across years. 1 checks from the next day,
      // 2 from the 8th day after it, so with the last check on day 10 a check happens from day 18,
      // and 3 from the same day of the next month. Any other value never triggers a check.
      switch (settingsManager.getLastSavedProgramSettings().getUpdateSection().getUpdatingFreq()) {
        // Each case returns after starting the check; when no case returns, control reaches the
        // plain start at the end of main.
        case 1 -> {
          lastCalendar.add(Calendar.DATE, 1);
          if (!todayCalendar.before(lastCalendar)) {
            checkUpdateThenStart(serverUpdater, applicationContext);
            return;
          }
        }
        case 2 -> {
          lastCalendar.add(Calendar.DATE, 8);
          if (!todayCalendar.before(lastCalendar)) {
            checkUpdateThenStart(serverUpdater, applicationContext);
            return;
          }
        }
        case 3 -> {
          lastCalendar.add(Calendar.MONTH, 1);
          if (!todayCalendar.before(lastCalendar)) {
            checkUpdateThenStart(serverUpdater, applicationContext);
            return;
          }
        }
      }
    }

    // This path, like the update path below, runs startApplication on the event dispatch thread.
    SwingUtilities.invokeLater(() -> startApplication(applicationContext));
  }

  /**
   * The check runs on a named background thread so main can return. startApplication is queued on
   * the event dispatch thread only after checkForUpdates or checkLocalUpdates returns, so no main
   * window appears while an update is being handled. The server-checking setting chooses between
   * the remote and the local check.
   */
  private static void checkUpdateThenStart(ServerUpdater serverUpdater, ApplicationContext applicationContext) {
    Thread updateChecker = new Thread(() -> {
      if (applicationContext.getBean(SettingsManager.class).getLastSavedProgramSettings().getUpdateSection().isServerChecking())
        serverUpdater.checkForUpdates(false);
      else {
        serverUpdater.checkLocalUpdates(null, false);
      }

      SwingUtilities.invokeLater(() -> {
        startApplication(applicationContext);
      });

    });
    updateChecker.setName("Check Update");
    updateChecker.start();
  }

  /**
   * Must run on the event dispatch thread, because every branch creates or shows Swing windows
   * directly. The number of parsed servers and experts decides which of three flows opens.
   */
  private static void startApplication(ApplicationContext applicationContext) {

    File serversDir = new File("Servers");
    List<Server> servers;
    if (!serversDir.exists() || !serversDir.isDirectory() || serversDir.listFiles() == null) {
      // The message names the first condition that failed, checked in the same order as the if.
      log.info("MainApp: start() " + (!serversDir.exists() ? "missing Servers dir" : !serversDir.isDirectory() ?  "Servers dir is not a directory" : "Server dir is empty"));
      servers = new ArrayList<>();
    } else
      servers = parseServersDir(serversDir);


    // Zero servers or two and more go to the selection window with the whole list. parseServersDir
    // keeps only servers with at least one expert, so the next branch sees one server with two or
    // more experts.
    if (servers.size() != 1) {  // произвольное количество серверов в Servers
      new ServerSelectionController(servers, applicationContext);
    } else if (servers.get(0).getExperts().size() != 1) {
      // один сервер, количество АК на нем не равно одному

      ExpertsView expertsView = new ExpertsView();
      // Column 5 holds the Expert object itself; connectToExpert matches on the id in column 0 and
      // reads the Expert back from column 5. Null zone, phone or description show as empty cells.
      for (Expert expert : servers.get(0).getExperts()) {
        String zone = (expert.getZone() != null) ? expert.getZone() : "";
        String phone = (expert.getPhoneNumber() != null) ?
                expert.getPhoneNumber() : "";
        String descr = (expert.getDescription() != null) ?
                expert.getDescription() : "";
        Object[] objects = new Object[]{expert.getId(), expert.getLogin(),
                zone, phone, descr, expert};
        ((DefaultTableModel) expertsView.getExpertsTable().getModel()).addRow(objects);
      }

      // сортировка таблицы по фио
      TableRowSorter<DefaultTableModel> tableRowSorter = new TableRowSorter<>(
              (DefaultTableModel) expertsView.getExpertsTable().getModel());
      // Sorts ascending on column 1, the login. The sorter stays bound to the model, so rows added
      // later by the filter are sorted too.
      tableRowSorter.toggleSortOrder(1);

      expertsView.getCloseButton().addActionListener((ActionEvent e) -> {
        expertsView.dispose();
        System.exit(0);
      });

      expertsView.getExpertsTable().setRowSorter(tableRowSorter);

      // getFirstIndex is the first row whose selection may have changed, so any selection event, a
      // deselection included, enables the button; connectToExpert itself ignores a row below zero.
      expertsView.getExpertsTable().getSelectionModel().addListSelectionListener(
              e -> expertsView.getOkButton().setEnabled(e.getFirstIndex() >= 0));

      // фильтр поиска
      expertsView.getTfFioSearch().getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public final void insertUpdate(DocumentEvent e) {
          updateFilter();
        }

        @Override
        public final void removeUpdate(DocumentEvent e) {
          updateFilter();
        }

        @Override
        public final void changedUpdate(DocumentEvent e) {
          updateFilter();
        }

        // Rebuilds the table from the server's full expert list on each text change, keeping
        // experts whose login contains the text as a case-sensitive substring; empty text keeps
        // every expert, because contains with an empty string is true.
        private void updateFilter() {
          String text = expertsView.getTfFioSearch().getText();
          ((DefaultTableModel) expertsView.getExpertsTable().getModel()).setRowCount(0);
          for (Expert expert: servers.get(0).getExperts()) {
            if (expert.getLogin().contains(text)) {
              String zone = (expert.getZone() != null) ?
                      expert.getZone() : "";
              String phone = (expert.getPhoneNumber() != null) ?
                      expert.getPhoneNumber() : "";
              String descr = (expert.getDescription() != null) ?
                      expert.getDescription() : "";
              Object[] objects = new Object[]{expert.getId(), expert.getLogin(),
                      zone, phone, descr, expert};
              ((DefaultTableModel) expertsView.getExpertsTable().getModel()).addRow(objects);
            }
          }
        }
      });
      expertsView.setTitle("Сервер: " + servers.get(0).getName());
      // The button passes the selected view row, which after sorting or filtering may differ from
      // the model row; connectToExpert resolves it through the id rather than by position.
      expertsView.getOkButton().setText("Подключиться");

      // подключение при нажатии "подключиться"
      expertsView.getOkButton().addActionListener(
        (ActionEvent e) -> connectToExpert(applicationContext, expertsView, servers, expertsView.getExpertsTable().getSelectedRow())
      );

      // подключение при двойном клике по строке
      expertsView.getExpertsTable().addMouseListener(new MouseAdapter() {
        @Override
        public final void mouseClicked(MouseEvent e) {
          // rowAtPoint gives -1 for a click below the last row, which connectToExpert ignores.
          if (e.getClickCount() == 2) {
            connectToExpert(applicationContext, expertsView, servers, expertsView.getExpertsTable().rowAtPoint(e.getPoint()));
          }
        }
      });
      expertsView.setVisible(true);

      if (servers.get(0).getExperts().isEmpty()) {
        JOptionPane.showMessageDialog(expertsView,
              "Папка \"Experts\" пуста или отсуствует!", "Ошибка", JOptionPane.ERROR_MESSAGE);
      }
    } else {
      // если сервер один и в нем один АК - подключение к нему
      servers.get(0).setSelectedExpert(servers.get(0).getExperts().get(0));
      // Exactly one server with exactly one expert: that expert is selected and the connection
      // starts at once behind a spinner frame whose cancel button is hidden.
      ProgressFrame progressWindow = new ProgressFrame();
      progressWindow.setTitle("Подключение...");
      progressWindow.getPnlCircle().setVisible(true);
      progressWindow.getPnlAnimatedCircle().setVisible(true);
      progressWindow.getBtnCancel().setVisible(false);

      // A failed ini reload is only logged, and the connection is still attempted with the data
      // already loaded. For a billing server, loginToServer only opens the login window and
      // returns, so the frame closes before any connection is made. Otherwise connect runs on this
      // thread, and the queue window is shown and the frame disposed on the event dispatch thread.
      Thread progressThread = new Thread(() -> {
        try {
          servers.get(0).getServerIniFile().reload();
        } catch (IOException e) {
          log.error(e.getMessage(), e);
        }
        log.info("connection to: " + servers.get(0).getName() + "...");
        try {
          if (servers.get(0).getType() == Server.SERVER_BILLING_TYPE) {
            loginToServer(servers.get(0), applicationContext);
            SwingUtilities.invokeLater(progressWindow::dispose);
          } else {
            ClientWorker clientWorker = new ClientWorker(servers.get(0), applicationContext.getBean(Signature.class));
            clientWorker.connect();
            StudyQueueController controller = new StudyQueueController(Collections.singletonList(clientWorker), applicationContext);
            servers.get(0).setActive(1);
            SwingUtilities.invokeLater(() -> {
              controller.getStudyQueueView().setVisible(true);
              progressWindow.dispose();
            });
          }

        } catch (Exception e) {
          log.error(e.getMessage(), e);
          if (e instanceof ServerException) {
            SwingUtilities.invokeLater(() -> {
              progressWindow.dispose();
              ServerSelectionController serverSelectionController = new ServerSelectionController(servers, applicationContext);
              JOptionPane.showMessageDialog(serverSelectionController.getServersView(),
                      servers.get(0).getName() + ": " + e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
            });
          } else {
            SwingUtilities.invokeLater(() -> {
              progressWindow.dispose();
              ServerSelectionController serverSelectionController = new ServerSelectionController(servers, applicationContext);
              JOptionPane.showMessageDialog(serverSelectionController.getServersView(),
                      "Не удалось подключиться к серверу, проверьте конфигурацию и доступ", "Ошибка", JOptionPane.ERROR_MESSAGE);
            });
          }
          servers.get(0).setActive(0);
        }
      });

      // System.exit ends the process whether or not the connection attempt reacts to the
      // interrupt.
      progressWindow.getCloseButton().addActionListener((ActionEvent e) -> {
        progressThread.interrupt();
        progressWindow.dispose();
        System.exit(0);
      });

      // The thread starts before the frame is shown; its results reach the frame only through
      // invokeLater, so they run after this method returns.
      progressThread.start();
      progressWindow.setVisible(true);
    }
  }

  /**
   * Метод для подключения к АК с обработкой ошибок.
   * @param applicationContext контекст приложения для внедрения зависимостей
   * @param expertsView окно выбора АК
   * @param servers список всех серверов
   * @param selectedRow выбранная из таблицы экспертов запись
   */
  private static void connectToExpert(ApplicationContext applicationContext, ExpertsView expertsView,
                     List<Server> servers, int selectedRow){
    // A row below zero (no selection, or a click outside the rows) does nothing.
    if (selectedRow < 0)
      return;
    // The id is read at the view row, then model rows are scanned for the same id. With a sort
    // applied, view row 0 can be model row 3, and the lookup still finds the right Expert. With
    // duplicate ids the first model match wins.
    String selectedExpertId = (String) expertsView.getExpertsTable().getValueAt(selectedRow, 0);
    Expert selectedExpert = null;
    for (int j = 0; j < expertsView.getExpertsTable().getModel().getRowCount(); j++) {
      if (expertsView.getExpertsTable().getModel().getValueAt(j, 0).equals(selectedExpertId)) {
        selectedExpert = ((Expert) expertsView.getExpertsTable().getModel().getValueAt(j, 5));
        break;
      }
    }
    if (selectedExpert == null) {
      return;
    }
    servers.get(0).setSelectedExpert(selectedExpert);
    ProgressDialog progressDialog = new ProgressDialog(expertsView);
    progressDialog.setTitle("Подключение...");
    progressDialog.getPnlCircle().setVisible(true);
    progressDialog.getPnlAnimatedCircle().setVisible(true);
    progressDialog.getBtnCancel().setVisible(false);
    progressDialog.addWindowListener(new WindowAdapter() {
      @Override
      public final void windowClosing(WindowEvent e) {
      }
    });
    // Создание и запуск приложения
    new Thread(() -> {
      // The dialog is shown through invokeLater while the worker keeps going, so it can appear
      // after the ini reload has begun.
      SwingUtilities.invokeLater(() -> progressDialog.setVisible(true));
      try {
        servers.get(0).getServerIniFile().reload();
      } catch (IOException e) {
        log.error(e.getMessage(), e);
      }
      log.info("connection to: " + servers.get(0).getName() + "...");

      try {
        // Same flow as the single-expert case in startApplication, except that success disposes
        // the expert table; for a billing server the table closes as soon as the login window is
        // scheduled.
        if (servers.get(0).getType() == Server.SERVER_BILLING_TYPE) {
          loginToServer(servers.get(0), applicationContext);
          SwingUtilities.invokeLater(expertsView::dispose);
        } else {
          ClientWorker clientWorker = new ClientWorker(servers.get(0), applicationContext.getBean(Signature.class));
          clientWorker.connect();
          StudyQueueController studyQueueController = new StudyQueueController(Collections.singletonList(clientWorker), applicationContext);
          servers.get(0).setActive(1);
          SwingUtilities.invokeLater(()-> {
            studyQueueController.getStudyQueueView().setVisible(true);
            expertsView.dispose();
          });
        }

      } catch (Exception e) {
        log.error(e.getMessage(), e);
        // On failure the expert table is closed and server selection opens with the same server
        // list and an error message.
        if (e instanceof ServerException) {
          SwingUtilities.invokeLater(() -> {
            expertsView.dispose();
            ServerSelectionController serverSelectionController = new ServerSelectionController(servers, applicationContext);
            JOptionPane.showMessageDialog(serverSelectionController.getServersView(),
                    servers.get(0).getName() + ": " + e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
          });

        } else {
          SwingUtilities.invokeLater(() -> {
            expertsView.dispose();
            ServerSelectionController serverSelectionController = new ServerSelectionController(servers, applicationContext);
            JOptionPane.showMessageDialog(serverSelectionController.getServersView(),
                    "Не удалось подключиться к серверу, проверьте конфигурацию и доступ", "Ошибка", JOptionPane.ERROR_MESSAGE);
          });
        }
        servers.get(0).setActive(0);
      }
      // Queued after any invokeLater from the try or catch above, and tasks on the event queue run
      // in order, so the progress dialog closes only after the outcome windows are handled.
      SwingUtilities.invokeLater(progressDialog::dispose);

    }).start();
  }

  /**
   * Builds and shows the login window for a billing server and returns at once; the connection
   * happens later, when Enter is pressed. Cancel ends the whole process.
   */
  private static void loginToServer(Server server, ApplicationContext applicationContext) {
    LogView logView = new LogView();
    logView.setTitle("Авторизация: " + server.getName());

    logView.getTfPassword().addKeyListener(new KeyAdapter() {
      @Override
      public final void keyTyped(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_TYPED) {
          // Enter typed in the password field arrives as the character \n and presses the Enter
          // button, so both paths run the same listener.
          if (e.getKeyChar() == '\n') {
            logView.getBtnEnter().doClick();
          }
        }
        super.keyTyped(e);
      }
    });

    logView.getBtnCancel().addActionListener((ActionEvent e) -> {
      logView.dispose();
      System.exit(0);
    });
    // Login and password are stored on the server before the ClientWorker is created from it.
    // Unlike the other two flows, connect runs inside this button handler on the event dispatch
    // thread, and the window stays open after a failure so new credentials can be tried.
    logView.getBtnEnter().addActionListener((ActionEvent e) -> {
      server.setBillingLogin(logView.getTfLogin().getText());
      server.setBillingPass(String.valueOf(logView.getTfPassword().getPassword()));
      ClientWorker clientWorker = new ClientWorker(server, applicationContext.getBean(Signature.class));
      try {
        clientWorker.connect();
        StudyQueueController controller = new StudyQueueController(Collections.singletonList(clientWorker), applicationContext);
        server.setActive(1);
        SwingUtilities.invokeLater(() -> {
          controller.getStudyQueueView().setVisible(true);
          logView.dispose();
        });
      } catch (ServerException | ConnectException ex) {
        log.error(ex.getMessage(), ex);
        if (ex instanceof ServerException) {
          SwingUtilities.invokeLater(()->{
            JOptionPane.showMessageDialog(logView,
                  server.getName() + ": " + ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
          });
        } else{
          SwingUtilities.invokeLater(()->{
            JOptionPane.showMessageDialog(logView,
                  "Не удалось подключиться к серверу, проверьте конфигурацию и доступ", "Ошибка", JOptionPane.ERROR_MESSAGE);
          });
        }
        server.setActive(0);
      }
    });
    // Shown through invokeLater because the callers run this method on worker threads.
    SwingUtilities.invokeLater(()->{
      logView.setVisible(true);
    });
  }

  /**
   * Метод проверки целостности и чтения файлов списка серверов в Servers
   *
   * @param serversDir путь к папке Servers
   */
  private static List<Server> parseServersDir(File serversDir) {
    // Each entry of Servers is treated as one server folder. A plain file has no Experts entry and
    // is skipped. The result holds only servers that have an ini file and at least one expert that
    // could be read.
    List<Server> serverList = new ArrayList<>();
    if (serversDir.listFiles() == null) {
      log.info("MainApp: parseServersDir() Server dir file list is null");
      return serverList;
    } else if (Objects.requireNonNull(serversDir.listFiles()).length == 0) {
      log.info("MainApp: parseServersDir() Server dir file list is empty");
    }

    for (File serverDir : Objects.requireNonNull(serversDir.listFiles())) {
      Server server = new Server();
      // The name comes from the outer folder and is set before serverDir may be redirected to
      // Profile.
      server.setName(serverDir.getName());

      // проверка существования файлов конфигурации в папке с сервером
      File profileDir = new File(serverDir.getAbsolutePath() + File.separator + "Profile");
      // When a Profile subfolder exists, Experts and the ini file are looked up inside it instead
      // of in the server folder.
      if (profileDir.exists()) {
        serverDir = profileDir;
      } else {
        log.info("MainApp: missing " + profileDir.getAbsolutePath() + " dir");
      }

      File expertsDir = new File(serverDir.getAbsolutePath() + File.separator + "Experts");
      if (!expertsDir.exists() || !expertsDir.isDirectory() || expertsDir.listFiles() == null) {
        log.info("MainApp: missing " + expertsDir.getAbsolutePath()
                + " dir or experts dir is empty or experts dir is not a directory");
        continue;
      }

      // CGMServerExpert.ini is tried first and Server.ini second; when neither exists the server
      // is skipped.
      File cgmServerExpertFile = new File(serverDir.getAbsolutePath() + File.separator + "CGMServerExpert.ini");
      if (!cgmServerExpertFile.exists()) {
        log.info("MainApp: missing " + cgmServerExpertFile.getAbsolutePath() + " dir");
        cgmServerExpertFile = new File(serverDir.getAbsolutePath() + File.separator + "Server.ini");
        if (!cgmServerExpertFile.exists()) {
          log.info("MainApp: missing " + cgmServerExpertFile.getAbsolutePath() + " dir");
          continue;
        }
      }
      String defaultExpertId = "";
      try {
        // The ini is read as UTF-8; the returned default expert id is matched against each expert
        // below, and a read failure skips the whole server.
        defaultExpertId = server.setServerIniFileAndGetDefaultExpert(new IniFile(cgmServerExpertFile, StandardCharsets.UTF_8));
      } catch (IOException e) {
        log.error(e.getMessage(), e);
        continue;

      }

      for (File expertDir : Objects.requireNonNull(expertsDir.listFiles())) {
        Expert expert = new Expert();
        // Each entry in Experts becomes one expert whose id is its folder name, and whose data
        // lives in DATA.xml inside that folder.
        expert.setId(expertDir.getName());
        try {
          DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
          // These three features stop the parser from resolving external entities and loading an
          // external DTD while reading DATA.xml.
          dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
          File dataFile = new File(expertDir + File.separator + "DATA.xml");
          expert.setDataXmlFile(dataFile);
          Document doc = dBuilder.parse(dataFile);
          // An empty element leaves the matching Expert field unset; a missing one, or a Role that
          // is not a number, leaves the expert out. Only the first element with each tag name is used.
          if (doc.getDocumentElement().getElementsByTagName("Name").item(0).getFirstChild() != null)
            expert.setLogin(doc.getDocumentElement().getElementsByTagName("Name").item(0).
                    getFirstChild().getNodeValue());

          if (doc.getDocumentElement().getElementsByTagName("Password").item(0).getFirstChild() != null)
            expert.setPassword(doc.getDocumentElement().getElementsByTagName("Password").
                    item(0).getFirstChild().getNodeValue());

          // When Zone holds JSON with a non-empty Items array, the Value of the first item
          // replaces the raw text; for {"Items":[{"Value":"A"}]} the zone becomes A. Any parse
          // failure keeps the raw text.
          if (doc.getDocumentElement().getElementsByTagName("Zone").item(0).getFirstChild() != null) {
            String zone = doc.getDocumentElement().getElementsByTagName("Zone").item(0).getFirstChild().getNodeValue();
            // попытка взять из JSON поле Value первого элемента Items
            try {
              org.json.JSONObject jo = new org.json.JSONObject(zone);
              org.json.JSONArray zoneName = jo.getJSONArray("Items");
              if (!zoneName.isEmpty()){
                zone = zoneName.getJSONObject(0).getString("Value");
              }
            } catch (Exception e) {
              // ignore
            }
            expert.setZone(zone);
          }
          if (doc.getDocumentElement().getElementsByTagName("TextDescription").item(0).getFirstChild() != null)
            expert.setDescription(doc.getDocumentElement().getElementsByTagName("TextDescription").
                    item(0).getFirstChild().getNodeValue());

          if (doc.getDocumentElement().getElementsByTagName("PhoneNumber").item(0).getFirstChild() != null)
            expert.setPhoneNumber(doc.getDocumentElement().getElementsByTagName("PhoneNumber").
                    item(0).getFirstChild().getNodeValue());

          if (doc.getDocumentElement().getElementsByTagName("Role").item(0).getFirstChild() != null)
            expert.setExpertRole(Integer.parseInt(
                    doc.getDocumentElement().getElementsByTagName("Role").item(0).getFirstChild().getNodeValue()));

          // Person is optional. The SNILS is searched among the children of Person's first child
          // node, not of Person itself; the name match ignores case and the first match wins.
          if (doc.getDocumentElement().getElementsByTagName("Person").getLength() > 0) {
            if (doc.getDocumentElement().getElementsByTagName("Person").item(0).getFirstChild() != null){
              NodeList persons = doc.getDocumentElement().getElementsByTagName("Person").item(0).getFirstChild().getChildNodes();
              for (int i = 0; i < persons.getLength(); i++) {
                if (persons.item(i).getNodeName().equalsIgnoreCase("snils")){
                  expert.setSnils(persons.item(i).getTextContent());
                  break;
                }

              }
            }
          }
        } catch (ParserConfigurationException | IOException | SAXException | NullPointerException | NumberFormatException e) {
          log.error(e.getMessage(), e);
          continue;
        }

        server.getExperts().add(expert);
        // An expert becomes the selected one only when the default id is non-empty and equals its
        // folder name; with no match the selection is left as it was.
        if (expert.getId().equals(defaultExpertId) && !defaultExpertId.isEmpty()) {
          server.setSelectedExpert(expert);
        }
      } // expert loop end

      // A server whose experts all failed to parse is dropped, so callers never receive a server
      // with an empty expert list.
      if (!server.getExperts().isEmpty()) {
        serverList.add(server);
      }
    } // server folder loop end
    return serverList;
  }

  private static UICallback createUiCallback() {
    // A new ProgressUiCallback on each call; main calls it once.
    return new ProgressUiCallback();
  }

  /**
   * Returns true only when this process obtained the lock. tryLock gives null when another process
   * holds it, and any exception, including one from an overlapping lock in the same JVM, also
   * gives false. The file stays open for the life of the process, since closing it would drop the
   * lock.
   */
  private static boolean acquireInstanceLock() {
    try {
      final File file = new File(lockFileName);
      final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
      final FileLock fileLock = randomAccessFile.getChannel().tryLock();
      if (fileLock != null) {
        // The hook also runs on System.exit, so every exit path in this class releases the lock
        // and removes the lock file.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
          try {
            fileLock.release();
            randomAccessFile.close();
            if (!file.delete()) {
              log.error("Cant delete " + file.getAbsolutePath());
            }
          } catch (Exception e) {
            log.error("Unable to remove lock file: " + lockFileName, e);
          }
        }));
        return true;
      }
    } catch (Exception e) {
      log.error("Unable to create and/or lock file: " + lockFileName, e);
    }
    return false;
  }
}

/*
 * A fixed-height Swing row for one monitored record. On the left it shows a server line, a name,
 * the txtAge line, and an elapsed time and heart rate; in the middle is an alert block that starts
 * hidden; on the right are sixteen numeric readings in four columns of four label/value rows. The
 * constructor first builds the whole component tree in initComponents, then overrides fonts and
 * colours with the statically imported StyleAndPalette values. Most set* methods store the raw
 * argument in a field and write a display form, sometimes shortened, into the matching JLabel.
 * Hand-written getters and Lombok-generated ones read those fields back and expose every child
 * component.
 */
package com.welvono.consultant.views.custom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import lombok.Getter;

import static com.welvono.consultant.views.custom.StyleAndPalette.*;

/**
 * The class is itself the root container. initComponents gives it a BorderLayout, puts panel25 in
 * the centre and bottomSeparator at the bottom, and fixes its height range.
 */
public class PanelMonitoring extends JPanel {

    /**
     * Protected and never assigned in this class, so getHeartRate returns the int default 0 unless
     * code in the same package or a subclass writes the field.
     */
    protected int heartRate;
    /**
     * Written by both setFio and the setName override, and read back by both getFio and gerFio;
     * the same two setters keep the txtFio label in step with it.
     */
    protected String fio;
    /**
     * Nothing in this class writes it; setAge changes only the txtAge label. getbirthYear
     * therefore reports 0 unless the protected field is set from the package or a subclass.
     */
    protected int birthYear;
    /**
     * Lombok generates getServer for this field. The only writer is setTxtServer, which also
     * updates the txtServer label, so the field and the label change together.
     */
    @Getter
    private String server;
    /**
     * Float copy of the long passed to setSendTime; the on-screen time is formatted from the
     * original long, not from this float.
     */
    private float sendTime;
    /**
     * Holds the full int even when setPulse shows only its first three characters on screen.
     */
    private int pulse;
    /**
     * PQ, VE, SE and pauses keep the untruncated values behind the first reading column, while
     * their labels may show fewer characters (see setPQ and setVE).
     */
    private float PQ;
    private int VE;
    private int SE;
    private int pauses;
    /**
     * Each lead field from here to leadV6 gets a Lombok getLeadX getter as well as a hand-written
     * alias further down (getAVL, getV1, getLit1 and so on). Both forms return the same field.
     */
    @Getter
    private float leadI;
    @Getter
    private float leadII;
    @Getter
    private float leadIII;
    @Getter
    private float leadAVR;
    @Getter
    private float leadAVL;
    @Getter
    private float leadAVF;
    @Getter
    private float leadV1;
    @Getter
    private float leadV2;
    @Getter
    private float leadV3;
    @Getter
    private float leadV4;
    @Getter
    private float leadV5;
    @Getter
    private float leadV6;
    /**
     * Lombok supplies getId. setId stores the value without touching any component, so the id is
     * held for callers but never displayed by this panel.
     */
    @Getter
    private String id;

    public void setId(String id) {
        this.id = id;
    }


    /**
     * Stores the name and mirrors it into txtFio, replacing the text "text" set in initComponents;
     * setName does the same. Like the other setters that write labels, it touches Swing
     * components, which Swing's threading rule confines to the event dispatch thread.
     */
    public void setFio(String fio) {
        this.fio = fio;
        txtFio.setText(fio);
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds and prints each with at least two
     * digits. Example: 3725 gives hours 3725 / 3600 = 1, minutes (3725 % 3600) / 60 = 125 / 60 =
     * 2, and seconds 3725 % 60 = 5, so the result is "01:02:05". Hours are not wrapped at 24, so
     * 90000 gives "25:00:00", and an hour count of three digits just makes the string longer.
     */
    public String formatSeconds(long seconds) {
        long hours = seconds / 3600;
        // Taking the remainder by 3600 first removes whole hours, so for non-negative input the
        // minutes stay in 0..59 and the seconds line below stays in 0..59 as well.
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * The long is widened to float for the stored field, while the label text comes from
     * formatSeconds applied to the exact long. getSendTime and the on-screen time are therefore
     * derived from different representations of the same argument.
     */
    public void setSendTime(long time) {
        this.sendTime = time;
        txtTime.setText(formatSeconds(time));
    }

    /**
     * The text replaces the entire caption that initComponents put into txtServer, so anything
     * wanted on screen, including any prefix, has to be part of the argument.
     */
    public void setTxtServer(String server) {
        this.server = server;
        txtServer.setText(server);

    }

    /**
     * Shows at most three characters of the decimal form, cutting rather than rounding: 80 shows
     * "80", 120 shows "120", and 1234 shows "123". The field keeps the full value for getPulse.
     */
    public void setPulse(int pulse) {
        this.pulse = pulse;
        // The check counts the characters of String.valueOf, so a minus sign counts too: -75 is
        // exactly three characters and is shown whole, while -120 becomes "-12".
        if (String.valueOf(pulse).length() > 3) {

            txtPulse.setText(String.valueOf(pulse).substring(0, 3));
        } else {
            txtPulse.setText(String.valueOf(pulse));
        }
    }

    /**
     * Displays at most the first four characters of Float.toString's output, truncating instead of
     * rounding. For example 0.128f is "0.128" and shows "0.12", while 1.5f is "1.5" and is shown
     * whole. The same four-character rule is repeated in the setters below for VE, SE, pauses and
     * all twelve leads.
     */
    public void setPQ(float PQ) {
        this.PQ = PQ;

        // The decimal point counts toward the four characters, so 12.75f (text "12.75") shows
        // "12.7", and a whole-number float such as 3f prints as "3.0".
        if (String.valueOf(PQ).length() > 4) {
            txtPQ.setText(String.valueOf(PQ).substring(0, 4));
        } else {
            txtPQ.setText(String.valueOf(PQ));
        }
    }

    /**
     * For ints the same cut drops trailing digits instead of abbreviating: 12345 is shown as
     * "1234", while getVE still returns 12345.
     */
    public void setVE(int VE) {
        this.VE = VE;

        if (String.valueOf(VE).length() > 4) {
            txtVE.setText(String.valueOf(VE).substring(0, 4));
        } else {
            txtVE.setText(String.valueOf(VE));
        }
    }

    /**
     * Writes txtSe, the value cell of the row captioned by label8 in the first column; the display
     * is cut to four characters as in setVE.
     */
    public void setSE(int SE) {
        this.SE = SE;
        if (String.valueOf(SE).length() > 4) {
            txtSe.setText(String.valueOf(SE).substring(0, 4));
        } else {
            txtSe.setText(String.valueOf(SE));
        }
    }

    /**
     * Writes txt_Pauses, the last row of the first reading column, with the same four-character
     * cut used by setVE and setSE.
     */
    public void setPauses(int pauses) {
        this.pauses = pauses;

        if (String.valueOf(pauses).length() > 4) {
            txt_Pauses.setText(String.valueOf(pauses).substring(0, 4));
        } else {

            txt_Pauses.setText(String.valueOf(pauses));
        }
    }

    /**
     * The lead setters all follow setPQ's pattern, each writing only its own value cell. I, II,
     * III and AVR are in the second column; AVL, AVF, V1 and V2 are in the third; V3 to V6 are in
     * the fourth.
     */
    public void setLeadI(float leadI) {
        this.leadI = leadI;

        if (String.valueOf(leadI).length() > 4) {
            txtI.setText(String.valueOf(leadI).substring(0, 4));
        } else {
            txtI.setText(String.valueOf(leadI));
        }
    }

    public void setLeadII(float leadII) {
        this.leadII = leadII;
        if (String.valueOf(leadII).length() > 4) {
            txtII.setText(String.valueOf(leadII).substring(0, 4));
        } else {
            txtII.setText(String.valueOf(leadII));
        }
    }

    public void setLeadIII(float leadIII) {
        this.leadIII = leadIII;

        if (String.valueOf(leadIII).length() > 4) {
            txtIII.setText(String.valueOf(leadIII).substring(0, 4));
        } else {

            txtIII.setText(String.valueOf(leadIII));
        }
    }

    public void setLeadAVR(float leadAVR) {
        this.leadAVR = leadAVR;
        if (String.valueOf(leadAVR).length() > 4) {
            txtAVR.setText(String.valueOf(leadAVR).substring(0, 4));
        } else {
            txtAVR.setText(String.valueOf(leadAVR));
        }
    }

    /**
     * Negative values keep their sign inside the four characters: -0.35f is "-0.35" and shows
     * "-0.3".
     */
    public void setLeadAVL(float leadAVL) {
        this.leadAVL = leadAVL;

        if (String.valueOf(leadAVL).length() > 4) {

            txtAVL.setText(String.valueOf(leadAVL).substring(0, 4));
        } else {
            txtAVL.setText(String.valueOf(leadAVL));
        }
    }

    public void setLeadAVF(float leadAVF) {
        this.leadAVF = leadAVF;
        if (String.valueOf(leadAVF).length() > 4) {
            txtAVF.setText(String.valueOf(leadAVF).substring(0, 4));
        } else {
            txtAVF.setText(String.valueOf(leadAVF));
        }
    }

    /**
     * The setters from V1 onward are declared in the order V1, V6, V5, V4, V3, V2. Each writes
     * only its own field and label, so the order in which callers invoke them does not affect the
     * result.
     */
    public void setLeadV1(float leadV1) {
        this.leadV1 = leadV1;

        if (String.valueOf(leadV1).length() > 4) {
            txtV1.setText(String.valueOf(leadV1).substring(0, 4));
        } else {
            txtV1.setText(String.valueOf(leadV1));
        }
    }

    public void setLeadV6(float leadV6) {
        this.leadV6 = leadV6;

        if (String.valueOf(leadV6).length() > 4) {
            txtV6.setText(String.valueOf(leadV6).substring(0, 4));
        } else {
            txtV6.setText(String.valueOf(leadV6));
        }
    }


    public void setLeadV5(float leadV5) {
        this.leadV5 = leadV5;

        if (String.valueOf(leadV5).length() > 4) {
            txtV5.setText(String.valueOf(leadV5).substring(0, 4));
        } else {

            txtV5.setText(String.valueOf(leadV5));
        }
    }

    public void setLeadV4(float leadV4) {
        this.leadV4 = leadV4;

        if (String.valueOf(leadV4).length() > 4) {
            txtV4.setText(String.valueOf(leadV4).substring(0, 4));
        } else {

            txtV4.setText(String.valueOf(leadV4));
        }
    }

    public void setLeadV3(float leadV3) {
        this.leadV3 = leadV3;

        if (String.valueOf(leadV3).length() > 4) {
            txtV3.setText(String.valueOf(leadV3).substring(0, 4));
        } else {
            txtV3.setText(String.valueOf(leadV3));
        }
    }

    public void setLeadV2(float leadV2) {
        this.leadV2 = leadV2;
        if (String.valueOf(leadV2).length() > 4) {
            txtV2.setText(String.valueOf(leadV2).substring(0, 4));
        } else {
            txtV2.setText(String.valueOf(leadV2));
        }
    }

    /**
     * Hand-written alias for the Lombok-generated getLeadAVL; both read leadAVL. The same pairing
     * holds for the other lead aliases down to getLit1.
     */
    public float getAVL() {
        return leadAVL;
    }

    public float getV6() {
        return leadV6;
    }

    public float getV5() {
        return leadV5;
    }

    public float getV4() {
        return leadV4;
    }

    public float getV3() {
        return leadV3;
    }

    public float getV2() {
        return leadV2;
    }

    public float getV1() {
        return leadV1;
    }

    public float getAVF() {
        return leadAVF;
    }

    public float getAVR() {
        return leadAVR;
    }

    /**
     * The Lit names map to leads: getLit3 returns leadIII, getLit2 leadII, getLit1 leadI. No
     * separate fields stand behind them.
     */
    public float getLit3() {
        return leadIII;
    }

    public float getLit2() {
        return leadII;
    }

    public float getLit1() {
        return leadI;
    }

    /**
     * The hand-written getters from here to getPQ return the stored, untruncated numbers, not the
     * possibly shortened text shown on the labels.
     */
    public int getPauses() {
        return pauses;
    }

    public int getSE() {
        return SE;
    }

    public int getVE() {
        return VE;
    }

    public int getPulse() {
        return pulse;
    }


    /**
     * Returns the field.
     */
    public String getFio() {
        return fio;
    }


    /**
     * Returns the float copy made in setSendTime, which was widened from the long argument rather
     * than parsed from the label.
     */
    public float getSendTime() {
        return sendTime;
    }

    public float getPQ() {
        return PQ;
    }


    /**
     * initComponents must run first, because every component field is null until it is called and
     * any styling line placed before it would throw NullPointerException. The calls that follow
     * run later, so they replace the fonts and colours that initComponents assigned.
     */
    public PanelMonitoring() {
        initComponents();
        // The palette is looked up by the key "background". panel25 fills the centre of this
        // panel, so its colour is the background that shows behind the many non-opaque children.
        panel25.setBackground(baseFramePalette.get("background"));
        // deriveFont returns a resized copy, so the shared robotoPlane font keeps its own size for
        // txtFio and txtAge on the next lines.
        txtServer.setFont(robotoPlane.deriveFont(10f));
        txtFio.setFont(robotoPlane);
        txtAge.setFont(robotoPlane);
        lblEmergText.setFont(robotoMedium.deriveFont(12f));
        txtTime.setFont(robotoBold.deriveFont(20f));
        // This has to follow the txtTime line so that txtPulse copies the 20-point bold font
        // rather than the default label font.
        txtPulse.setFont(txtTime.getFont());
        // One 12-point plain font serves all eighteen caption labels. Sharing a single instance is
        // fine because java.awt.Font objects cannot be changed after creation.
        Font font = robotoPlane.deriveFont(12f);
        label1.setFont(font);
        label3.setFont(font);
        label4.setFont(font);
        label6.setFont(font);
        label8.setFont(font);
        label10.setFont(font);
        label12.setFont(font);
        label14.setFont(font);
        label16.setFont(font);
        label18.setFont(font);
        label20.setFont(font);
        label22.setFont(font);
        // This replaces the Inter font that initComponents gave label24. The same happens for
        // label26, label28 and label30 here, and for txtV1 to txtV4 in the bold block below.
        label24.setFont(font);
        label26.setFont(font);
        label28.setFont(font);
        label30.setFont(font);
        label32.setFont(font);
        label34.setFont(font);
        // The variable is reused for the bold 12-point font of the sixteen value cells; every
        // caption already holds the plain font, so the reassignment does not affect them.
        font = robotoBold.deriveFont(12f);
        txtPQ.setFont(font);
        txtSe.setFont(font);
        txtVE.setFont(font);
        txt_Pauses.setFont(font);
        txtI.setFont(font);
        txtII.setFont(font);
        txtIII.setFont(font);
        txtAVF.setFont(font);
        txtAVR.setFont(font);
        txtAVL.setFont(font);
        txtV1.setFont(font);
        txtV2.setFont(font);
        txtV3.setFont(font);
        txtV4.setFont(font);
        txtV5.setFont(font);
        txtV6.setFont(font);
        // Captions and the server line get white666666, while the name, age, time and values get
        // black333333. This replaces the grey RGB 102,102,102 set on some captions in
        // initComponents.
        txtServer.setForeground(white666666);
        txtFio.setForeground(black333333);
        txtAge.setForeground(black333333);
        // txtPulse is left out of this recolouring, so it keeps the red foreground from
        // initComponents, and lblEmerg and lblEmergText likewise keep their red.
        txtTime.setForeground(black333333);
        label1.setForeground(white666666);
        label3.setForeground(white666666);
        label4.setForeground(white666666);
        label6.setForeground(white666666);
        label8.setForeground(white666666);
        label10.setForeground(white666666);
        label12.setForeground(white666666);
        label14.setForeground(white666666);
        label16.setForeground(white666666);
        label18.setForeground(white666666);
        label20.setForeground(white666666);
        label22.setForeground(white666666);
        label24.setForeground(white666666);
        label26.setForeground(white666666);
        label28.setForeground(white666666);
        label30.setForeground(white666666);
        label32.setForeground(white666666);
        label34.setForeground(white666666);
        // Every value cell written by a setter, except txtPulse, gets the same dark foreground, so
        // a value's colour does not change when its text changes.
        txtPQ.setForeground(black333333);
        txtSe.setForeground(black333333);
        txtVE.setForeground(black333333);
        txt_Pauses.setForeground(black333333);
        txtI.setForeground(black333333);
        txtII.setForeground(black333333);
        txtIII.setForeground(black333333);
        txtAVF.setForeground(black333333);
        txtAVR.setForeground(black333333);
        txtAVL.setForeground(black333333);
        txtV1.setForeground(black333333);
        txtV2.setForeground(black333333);
        txtV3.setForeground(black333333);
        txtV4.setForeground(black333333);
        txtV5.setForeground(black333333);
        txtV6.setForeground(black333333);
    }

    /**
     * Overrides Component.setName without calling super, so the Swing component name is left
     * unchanged. The argument goes into fio and txtFio, as in setFio.
     */
    @Override
    public void setName(String fio) {
        this.fio = fio;
        txtFio.setText(fio);
    }


    /**
     * Shows the integer followed by the literal suffix " г.р." in txtAge. Nothing is stored, so
     * birthYear and every other field are left as they were.
     */
    public void setAge(int age) {
        this.txtAge.setText(String.valueOf(age) + " г.р.");
    }

    /**
     * Returns the same fio field as getFio, so the two methods always agree.
     */
    public String gerFio() {
        return fio;
    }

    public int getbirthYear() {
        return birthYear;
    }

    public int getHeartRate() {
        return heartRate;
    }

    

    /**
     * Creates every child component, then configures and nests them in one block per container, so
     * each container's children are added before the container joins its parent. The tree is this
     * panel holding panel25 in the centre and bottomSeparator at the bottom; panel25 holds panel3,
     * pnlEmergency and panel4 from left to right. The initial texts set here are replaced once the
     * matching setters run.
     */
    private void initComponents() {

        // All fields are assigned before any layout work, so the blocks below can refer to any
        // component wherever it sits in the tree.
        panel25 = new JPanel();
        panel3 = new JPanel();
        txtServer = new JLabel();
        // Spacers are empty JPanels with a null layout. They shape the layout only through the
        // sizes set on them and through how BoxLayout or FlowLayout places them.
        vSpacer4 = new JPanel(null);
        txtFio = new JLabel();
        vSpacer1 = new JPanel(null);
        txtAge = new JLabel();
        vSpacer2 = new JPanel(null);
        pnlTimeAndPulse = new JPanel();
        label1 = new JLabel();
        hSpacer1 = new JPanel(null);
        txtTime = new JLabel();
        hSpacer2 = new JPanel(null);
        label3 = new JLabel();
        hSpacer3 = new JPanel(null);
        txtPulse = new JLabel();
        pnlEmergency = new JPanel();
        panel27 = new JPanel();
        panel29 = new JPanel();
        panel26 = new JPanel();
        hSpacer28 = new JPanel(null);
        lblEmerg = new JLabel();
        hSpacer29 = new JPanel(null);
        vSpacer3 = new JPanel(null);
        panel28 = new JPanel();
        hSpacer30 = new JPanel(null);
        lblEmergText = new JLabel();
        hSpacer31 = new JPanel(null);
        panel4 = new JPanel();
        hSpacer27 = new JPanel(null);
        panel5 = new JPanel();
        panel6 = new JPanel();
        label4 = new JLabel();
        hSpacer4 = new JPanel(null);
        txtPQ = new JLabel();
        separator1 = new JSeparator();
        panel7 = new JPanel();
        label6 = new JLabel();
        hSpacer5 = new JPanel(null);
        txtVE = new JLabel();
        separator2 = new JSeparator();
        panel8 = new JPanel();
        label8 = new JLabel();
        hSpacer6 = new JPanel(null);
        txtSe = new JLabel();
        separator3 = new JSeparator();
        panel9 = new JPanel();
        label10 = new JLabel();
        hSpacer7 = new JPanel(null);
        txt_Pauses = new JLabel();
        hSpacer8 = new JPanel(null);
        separator4 = new JSeparator();
        hSpacer9 = new JPanel(null);
        panel10 = new JPanel();
        panel11 = new JPanel();
        label12 = new JLabel();
        hSpacer10 = new JPanel(null);
        txtI = new JLabel();
        separator5 = new JSeparator();
        panel12 = new JPanel();
        label14 = new JLabel();
        hSpacer11 = new JPanel(null);
        txtII = new JLabel();
        separator6 = new JSeparator();
        panel13 = new JPanel();
        label16 = new JLabel();
        hSpacer12 = new JPanel(null);
        txtIII = new JLabel();
        separator7 = new JSeparator();
        panel14 = new JPanel();
        label18 = new JLabel();
        hSpacer13 = new JPanel(null);
        txtAVR = new JLabel();
        hSpacer14 = new JPanel(null);
        separator8 = new JSeparator();
        hSpacer15 = new JPanel(null);
        panel15 = new JPanel();
        panel16 = new JPanel();
        label20 = new JLabel();
        hSpacer16 = new JPanel(null);
        txtAVL = new JLabel();
        separator9 = new JSeparator();
        panel17 = new JPanel();
        label22 = new JLabel();
        hSpacer17 = new JPanel(null);
        txtAVF = new JLabel();
        separator10 = new JSeparator();
        panel18 = new JPanel();
        label24 = new JLabel();
        hSpacer18 = new JPanel(null);
        txtV1 = new JLabel();
        separator11 = new JSeparator();
        panel19 = new JPanel();
        label26 = new JLabel();
        hSpacer19 = new JPanel(null);
        txtV2 = new JLabel();
        hSpacer20 = new JPanel(null);
        separator13 = new JSeparator();
        hSpacer21 = new JPanel(null);
        panel20 = new JPanel();
        panel21 = new JPanel();
        label28 = new JLabel();
        hSpacer22 = new JPanel(null);
        txtV3 = new JLabel();
        separator14 = new JSeparator();
        panel22 = new JPanel();
        label30 = new JLabel();
        hSpacer23 = new JPanel(null);
        txtV4 = new JLabel();
        separator15 = new JSeparator();
        panel23 = new JPanel();
        label32 = new JLabel();
        hSpacer24 = new JPanel(null);
        txtV5 = new JLabel();
        separator16 = new JSeparator();
        panel24 = new JPanel();
        label34 = new JLabel();
        hSpacer25 = new JPanel(null);
        txtV6 = new JLabel();
        hSpacer26 = new JPanel(null);
        bottomSeparator = new JSeparator();

        // Width can grow almost without limit, while height stays between 128 and 130. The 130
        // maximum equals panel25's maximum of 129 plus the 1-pixel bottomSeparator stacked under
        // it.
        setPreferredSize(new Dimension(894, 130));
        setMaximumSize(new Dimension(32767, 130));
        setMinimumSize(new Dimension(341, 128));
        setLayout(new BorderLayout());

        //======== panel25 ========
        {
            // The border pads top, left and bottom by 10 pixels but the right by 0. The last thing
            // along the row is hSpacer26 at the end of panel4.
            panel25.setBorder(new EmptyBorder(10, 10, 10, 0));
            panel25.setMaximumSize(new Dimension(2147483647, 129));
            panel25.setMinimumSize(new Dimension(866, 129));
            // An X-axis BoxLayout places panel3, pnlEmergency and panel4 side by side in the order
            // they are added below.
            panel25.setLayout(new BoxLayout(panel25, BoxLayout.X_AXIS));

            //======== panel3 ========
            {
                // The text block is 260 wide by preference. While panel3 stays narrower than the
                // 320- and 330-pixel vertical spacers below, no spacer can share a FlowLayout
                // line, so each one acts as a line break whose height sets the gap between text
                // lines.
                panel3.setPreferredSize(new Dimension(260, 103));
                panel3.setBorder(BorderFactory.createEmptyBorder());
                panel3.setOpaque(false);
                panel3.setMinimumSize(new Dimension(260, 30));
                // Left-aligned FlowLayout with zero gaps, so each line starts flush at the left
                // edge and the spacers provide the only vertical spacing.
                panel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                //---- txtServer ----
                txtServer.setText("\u0421\u0435\u0440\u0432\u0435\u0440:");
                txtServer.setBackground(new Color(102, 102, 102));
                // The add order is the on-screen order: server line, 6-pixel gap, name, 5-pixel
                // gap, txtAge line, 17-pixel gap, then the time and pulse row.
                panel3.add(txtServer);

                //---- vSpacer4 ----
                vSpacer4.setPreferredSize(new Dimension(330, 6));
                // Made transparent so panel25's palette background shows through. Most spacers and
                // sub-panels in this method are set the same way.
                vSpacer4.setOpaque(false);
                panel3.add(vSpacer4);

                //---- txtFio ----
                txtFio.setText("text");
                panel3.add(txtFio);

                //---- vSpacer1 ----
                vSpacer1.setPreferredSize(new Dimension(330, 5));
                vSpacer1.setMinimumSize(new Dimension(330, 5));
                vSpacer1.setOpaque(false);
                panel3.add(vSpacer1);

                //---- txtAge ----
                txtAge.setText("text");
                panel3.add(txtAge);

                //---- vSpacer2 ----
                vSpacer2.setPreferredSize(new Dimension(320, 17));
                vSpacer2.setMinimumSize(new Dimension(12, 17));
                vSpacer2.setOpaque(false);
                panel3.add(vSpacer2);

                //======== pnlTimeAndPulse ========
                {
                    // Width is fixed at 231 by the preferred, minimum and maximum sizes. The row
                    // therefore fits on one FlowLayout line inside the 260-wide panel3 while the
                    // time and pulse texts change length.
                    pnlTimeAndPulse.setPreferredSize(new Dimension(231, 26));
                    pnlTimeAndPulse.setMaximumSize(new Dimension(231, 32767));
                    pnlTimeAndPulse.setOpaque(false);
                    pnlTimeAndPulse.setMinimumSize(new Dimension(231, 26));
                    // Left to right: caption label1, a fixed 7-pixel gap, txtTime, hSpacer2,
                    // caption label3, another fixed 7-pixel gap, and txtPulse.
                    pnlTimeAndPulse.setLayout(new BoxLayout(pnlTimeAndPulse, BoxLayout.X_AXIS));

                    //---- label1 ----
                    label1.setText("\u0412\u0440\u0435\u043c\u044f");
                    label1.setForeground(new Color(102, 102, 102));
                    pnlTimeAndPulse.add(label1);

                    //---- hSpacer1 ----
                    hSpacer1.setMinimumSize(new Dimension(7, 12));
                    hSpacer1.setPreferredSize(new Dimension(7, 10));
                    hSpacer1.setOpaque(false);
                    // Minimum, preferred and maximum width are all 7, so BoxLayout neither
                    // stretches nor shrinks this gap; hSpacer3 below is sized the same way.
                    hSpacer1.setMaximumSize(new Dimension(7, 32767));
                    pnlTimeAndPulse.add(hSpacer1);

                    //---- txtTime ----
                    txtTime.setText("text");
                    pnlTimeAndPulse.add(txtTime);

                    //---- hSpacer2 ----
                    hSpacer2.setOpaque(false);
                    // hSpacer2 is the only non-label child in this row without any sizes set, so
                    // any widening of the row between the two groups falls to it.
                    pnlTimeAndPulse.add(hSpacer2);

                    //---- label3 ----
                    label3.setText("\u0427\u0421\u0421");
                    label3.setForeground(new Color(102, 102, 102));
                    pnlTimeAndPulse.add(label3);

                    //---- hSpacer3 ----
                    hSpacer3.setPreferredSize(new Dimension(7, 10));
                    hSpacer3.setMinimumSize(new Dimension(7, 12));
                    hSpacer3.setMaximumSize(new Dimension(7, 32767));
                    pnlTimeAndPulse.add(hSpacer3);

                    //---- txtPulse ----
                    txtPulse.setText("80");
                    txtPulse.setBackground(Color.red);
                    // The red foreground stays after construction because the constructor
                    // recolours txtTime but not txtPulse. The text "80" remains until setPulse
                    // runs.
                    txtPulse.setForeground(Color.red);
                    pnlTimeAndPulse.add(txtPulse);
                }
                panel3.add(pnlTimeAndPulse);
            }
            panel25.add(panel3);

            //======== pnlEmergency ========
            {
                // Keeps an 87-wide slot between the text block and the readings; the slot is
                // reserved even while its only child, panel27, is hidden.
                pnlEmergency.setPreferredSize(new Dimension(87, 103));
                pnlEmergency.setOpaque(false);
                pnlEmergency.setLayout(new BorderLayout());

                //======== panel27 ========
                {
                    panel27.setOpaque(false);
                    // The alert block starts invisible, and nothing in this class makes it
                    // visible. The Lombok getter getPanel27 lets other code reach it.
                    panel27.setVisible(false);
                    panel27.setLayout(new BorderLayout());

                    //======== panel29 ========
                    {
                        // 25 pixels of top padding push the alert row and its text down from the
                        // top of the slot.
                        panel29.setBorder(new EmptyBorder(25, 0, 0, 0));
                        panel29.setOpaque(false);
                        // Stacked top to bottom: the row panel26 holding lblEmerg, a 4-pixel gap
                        // vSpacer3, and the text row panel28.
                        panel29.setLayout(new BoxLayout(panel29, BoxLayout.Y_AXIS));

                        //======== panel26 ========
                        {
                            panel26.setMaximumSize(new Dimension(65574, 20));
                            panel26.setOpaque(false);
                            // Row height is pinned to 20, which matches the fixed height of
                            // lblEmerg below.
                            panel26.setMinimumSize(new Dimension(19, 20));
                            panel26.setPreferredSize(new Dimension(19, 20));
                            panel26.setLayout(new BoxLayout(panel26, BoxLayout.X_AXIS));

                            //---- hSpacer28 ----
                            hSpacer28.setOpaque(false);
                            // hSpacer28 and hSpacer29 are identical and flank lblEmerg. lblEmerg's
                            // maximum equals its preferred size, so any spare width in panel26 is
                            // split between the two spacers and the label stays centred.
                            panel26.add(hSpacer28);

                            //---- lblEmerg ----
                            lblEmerg.setBackground(new Color(236, 92, 92));
                            // lblEmerg receives no text or icon in this class. It has only a fixed
                            // 19 by 20 size and red colours, so anything it displays comes through
                            // getLblEmerg from elsewhere.
                            lblEmerg.setForeground(new Color(236, 92, 92));
                            lblEmerg.setMinimumSize(new Dimension(19, 20));
                            lblEmerg.setMaximumSize(new Dimension(19, 20));
                            lblEmerg.setPreferredSize(new Dimension(19, 20));
                            panel26.add(lblEmerg);

                            //---- hSpacer29 ----
                            hSpacer29.setOpaque(false);
                            panel26.add(hSpacer29);
                        }
                        panel29.add(panel26);

                        //---- vSpacer3 ----
                        vSpacer3.setMaximumSize(new Dimension(32767, 4));
                        vSpacer3.setMinimumSize(new Dimension(12, 4));
                        // A 4-pixel gap whose maximum height is also 4, so Y-axis BoxLayout cannot
                        // grow it when panel29 has spare height.
                        vSpacer3.setPreferredSize(new Dimension(10, 4));
                        vSpacer3.setOpaque(false);
                        panel29.add(vSpacer3);

                        //======== panel28 ========
                        {
                            panel28.setMaximumSize(new Dimension(2147483647, 30));
                            panel28.setOpaque(false);
                            panel28.setLayout(new BoxLayout(panel28, BoxLayout.X_AXIS));

                            //---- hSpacer30 ----
                            hSpacer30.setOpaque(false);
                            // A minimum width of 0 on both flanking spacers lets them collapse
                            // fully when the slot is narrow, leaving the available width to
                            // lblEmergText.
                            hSpacer30.setMinimumSize(new Dimension(0, 12));
                            panel28.add(hSpacer30);

                            //---- lblEmergText ----
                            lblEmergText.setText("<html><p align=center>\u041a\u0440\u0438\u0442\u0438\u0447\u0435\u0441\u043a\u0430\u044f \u0441\u0438\u0442\u0443\u0430\u0446\u0438\u044f</p></html>");
                            // The html wrapper lets the label wrap its text over several lines
                            // within the 141 by 35 maximum set below, and the centred paragraph
                            // centres each line. The font comes from the constructor.
                            lblEmergText.setForeground(new Color(236, 92, 92));
                            lblEmergText.setBackground(new Color(236, 92, 92));
                            lblEmergText.setMaximumSize(new Dimension(141, 35));
                            panel28.add(lblEmergText);

                            //---- hSpacer31 ----
                            hSpacer31.setOpaque(false);
                            hSpacer31.setMinimumSize(new Dimension(0, 12));
                            panel28.add(hSpacer31);
                        }
                        panel29.add(panel28);
                    }
                    panel27.add(panel29, BorderLayout.CENTER);
                }
                pnlEmergency.add(panel27, BorderLayout.CENTER);
            }
            panel25.add(pnlEmergency);

            //======== panel4 ========
            {
                panel4.setOpaque(false);
                // Gaps, columns and dividers alternate along the X axis: a 23-pixel gap, a column,
                // a gap, a vertical separator, a gap, the next column, and so on. The row ends
                // with a gap after the fourth column.
                panel4.setLayout(new BoxLayout(panel4, BoxLayout.X_AXIS));

                //---- hSpacer27 ----
                hSpacer27.setPreferredSize(new Dimension(23, 10));
                hSpacer27.setOpaque(false);
                hSpacer27.setMinimumSize(new Dimension(23, 12));
                panel4.add(hSpacer27);

                //======== panel5 ========
                {
                    panel5.setOpaque(false);
                    // A Y-axis column of four 27-pixel rows with 1-pixel separators between them,
                    // 111 pixels of preferred height. panel10, panel15 and panel20 repeat the same
                    // shape for the leads.
                    panel5.setLayout(new BoxLayout(panel5, BoxLayout.Y_AXIS));

                    //======== panel6 ========
                    {
                        // Height is pinned to 27 by the preferred, minimum and maximum sizes,
                        // while the maximum width is 32767. Only the row's width can vary with the
                        // column.
                        panel6.setPreferredSize(new Dimension(91, 27));
                        panel6.setMaximumSize(new Dimension(32767, 27));
                        panel6.setOpaque(false);
                        panel6.setMinimumSize(new Dimension(43, 27));
                        // BorderLayout puts the caption at the left edge and the value at the
                        // right edge, and the CENTER spacer takes whatever width is left, so
                        // values stay right-aligned whatever their length.
                        panel6.setLayout(new BorderLayout());

                        //---- label4 ----
                        label4.setText("PQ");
                        label4.setForeground(new Color(102, 102, 102));
                        panel6.add(label4, BorderLayout.WEST);

                        //---- hSpacer4 ----
                        hSpacer4.setPreferredSize(new Dimension(33, 10));
                        // These sizes feed into the row's preferred and minimum size calculations.
                        // At layout time, BorderLayout gives CENTER whatever width WEST and EAST
                        // leave.
                        hSpacer4.setMinimumSize(new Dimension(33, 12));
                        hSpacer4.setOpaque(false);
                        panel6.add(hSpacer4, BorderLayout.CENTER);

                        //---- txtPQ ----
                        txtPQ.setText("t");
                        // The value cell for PQ shows "t" until setPQ writes a value; later setPQ
                        // calls overwrite the text each time.
                        panel6.add(txtPQ, BorderLayout.EAST);
                    }
                    panel5.add(panel6);

                    //---- separator1 ----
                    separator1.setBackground(new Color(172, 172, 172));
                    // A horizontal separator held to 1 pixel high by its maximum size, so
                    // BoxLayout cannot stretch it when the column has spare height.
                    separator1.setPreferredSize(new Dimension(91, 1));
                    separator1.setMinimumSize(new Dimension(91, 1));
                    // Opaque, so Swing fills the separator's area with the grey background before
                    // painting it.
                    separator1.setOpaque(true);
                    separator1.setMaximumSize(new Dimension(32767, 1));
                    panel5.add(separator1);

                    //======== panel7 ========
                    {
                        panel7.setPreferredSize(new Dimension(91, 27));
                        panel7.setMaximumSize(new Dimension(32767, 27));
                        panel7.setBorder(BorderFactory.createEmptyBorder());
                        panel7.setOpaque(false);
                        panel7.setMinimumSize(new Dimension(43, 27));
                        panel7.setLayout(new BorderLayout());

                        //---- label6 ----
                        label6.setText("\u0416/\u042d");
                        label6.setForeground(new Color(102, 102, 102));
                        // label6 is the caption for txtVE, the cell written by setVE.
                        panel7.add(label6, BorderLayout.WEST);

                        //---- hSpacer5 ----
                        hSpacer5.setPreferredSize(new Dimension(45, 10));
                        hSpacer5.setMinimumSize(new Dimension(33, 12));
                        hSpacer5.setOpaque(false);
                        panel7.add(hSpacer5, BorderLayout.CENTER);

                        //---- txtVE ----
                        txtVE.setText("t");
                        panel7.add(txtVE, BorderLayout.EAST);
                    }
                    panel5.add(panel7);

                    //---- separator2 ----
                    separator2.setBackground(new Color(172, 172, 172));
                    separator2.setPreferredSize(new Dimension(91, 1));
                    separator2.setMinimumSize(new Dimension(91, 1));
                    separator2.setOpaque(true);
                    separator2.setMaximumSize(new Dimension(32767, 1));
                    panel5.add(separator2);

                    //======== panel8 ========
                    {
                        panel8.setPreferredSize(new Dimension(91, 27));
                        panel8.setMaximumSize(new Dimension(32767, 27));
                        panel8.setOpaque(false);
                        panel8.setMinimumSize(new Dimension(43, 27));
                        panel8.setLayout(new BorderLayout());

                        //---- label8 ----
                        label8.setText("\u041d/\u042d");
                        label8.setForeground(new Color(102, 102, 102));
                        // label8 is the caption for txtSe, the cell written by setSE.
                        panel8.add(label8, BorderLayout.WEST);

                        //---- hSpacer6 ----
                        hSpacer6.setPreferredSize(new Dimension(33, 10));
                        hSpacer6.setMinimumSize(new Dimension(33, 12));
                        hSpacer6.setOpaque(false);
                        panel8.add(hSpacer6, BorderLayout.CENTER);

                        //---- txtSe ----
                        txtSe.setText("t");
                        panel8.add(txtSe, BorderLayout.EAST);
                    }
                    panel5.add(panel8);

                    //---- separator3 ----
                    separator3.setBackground(new Color(172, 172, 172));
                    separator3.setPreferredSize(new Dimension(91, 1));
                    separator3.setMinimumSize(new Dimension(91, 1));
                    separator3.setOpaque(true);
                    separator3.setMaximumSize(new Dimension(32767, 1));
                    panel5.add(separator3);

                    //======== panel9 ========
                    {
                        panel9.setMaximumSize(new Dimension(32767, 27));
                        panel9.setPreferredSize(new Dimension(91, 27));
                        panel9.setOpaque(false);
                        panel9.setMinimumSize(new Dimension(43, 27));
                        panel9.setLayout(new BorderLayout());

                        //---- label10 ----
                        label10.setText("\u041f\u0430\u0443\u0437\u044b");
                        label10.setForeground(new Color(102, 102, 102));
                        // label10 is the caption for txt_Pauses, the cell written by setPauses.
                        panel9.add(label10, BorderLayout.WEST);

                        //---- hSpacer7 ----
                        hSpacer7.setPreferredSize(new Dimension(33, 10));
                        hSpacer7.setMinimumSize(new Dimension(33, 12));
                        hSpacer7.setOpaque(false);
                        panel9.add(hSpacer7, BorderLayout.CENTER);

                        //---- txt_Pauses ----
                        txt_Pauses.setText("t");
                        panel9.add(txt_Pauses, BorderLayout.EAST);
                    }
                    panel5.add(panel9);
                }
                panel4.add(panel5);

                //---- hSpacer8 ----
                hSpacer8.setPreferredSize(new Dimension(23, 10));
                hSpacer8.setOpaque(false);
                hSpacer8.setMinimumSize(new Dimension(23, 12));
                panel4.add(hSpacer8);

                //---- separator4 ----
                separator4.setOrientation(SwingConstants.VERTICAL);
                // A vertical divider, 1 pixel wide and 101 high, between the first and second
                // reading columns. separator8 and separator13 do the same between the later
                // columns.
                separator4.setPreferredSize(new Dimension(1, 101));
                separator4.setMinimumSize(new Dimension(2, 101));
                separator4.setBackground(new Color(172, 172, 172));
                separator4.setOpaque(true);
                panel4.add(separator4);

                //---- hSpacer9 ----
                hSpacer9.setPreferredSize(new Dimension(23, 10));
                hSpacer9.setOpaque(false);
                hSpacer9.setMinimumSize(new Dimension(23, 12));
                panel4.add(hSpacer9);

                //======== panel10 ========
                {
                    panel10.setOpaque(false);
                    panel10.setLayout(new BoxLayout(panel10, BoxLayout.Y_AXIS));

                    //======== panel11 ========
                    {
                        panel11.setPreferredSize(new Dimension(91, 27));
                        panel11.setMaximumSize(new Dimension(32767, 27));
                        panel11.setOpaque(false);
                        // Rows in this second column have a minimum width of 32, against 43 in the
                        // first column and 91 in the third and fourth.
                        panel11.setMinimumSize(new Dimension(32, 27));
                        panel11.setLayout(new BorderLayout());

                        //---- label12 ----
                        label12.setText("I");
                        // label12 gets no foreground here, so its colour comes only from the
                        // constructor's white666666.
                        panel11.add(label12, BorderLayout.WEST);

                        //---- hSpacer10 ----
                        hSpacer10.setPreferredSize(new Dimension(33, 10));
                        hSpacer10.setMinimumSize(new Dimension(33, 12));
                        hSpacer10.setOpaque(false);
                        panel11.add(hSpacer10, BorderLayout.CENTER);

                        //---- txtI ----
                        txtI.setText("t");
                        panel11.add(txtI, BorderLayout.EAST);
                    }
                    panel10.add(panel11);

                    //---- separator5 ----
                    separator5.setBackground(new Color(172, 172, 172));
                    separator5.setPreferredSize(new Dimension(91, 1));
                    separator5.setMinimumSize(new Dimension(91, 1));
                    separator5.setOpaque(true);
                    separator5.setMaximumSize(new Dimension(32767, 1));
                    panel10.add(separator5);

                    //======== panel12 ========
                    {
                        panel12.setPreferredSize(new Dimension(91, 27));
                        panel12.setMaximumSize(new Dimension(32767, 27));
                        panel12.setOpaque(false);
                        panel12.setMinimumSize(new Dimension(32, 27));
                        panel12.setLayout(new BorderLayout());

                        //---- label14 ----
                        label14.setText("II");
                        panel12.add(label14, BorderLayout.WEST);

                        //---- hSpacer11 ----
                        hSpacer11.setPreferredSize(new Dimension(45, 10));
                        hSpacer11.setMinimumSize(new Dimension(33, 12));
                        hSpacer11.setOpaque(false);
                        panel12.add(hSpacer11, BorderLayout.CENTER);

                        //---- txtII ----
                        txtII.setText("t");
                        panel12.add(txtII, BorderLayout.EAST);
                    }
                    panel10.add(panel12);

                    //---- separator6 ----
                    separator6.setBackground(new Color(172, 172, 172));
                    separator6.setPreferredSize(new Dimension(91, 1));
                    separator6.setMinimumSize(new Dimension(91, 1));
                    separator6.setOpaque(true);
                    separator6.setMaximumSize(new Dimension(32767, 1));
                    panel10.add(separator6);

                    //======== panel13 ========
                    {
                        panel13.setPreferredSize(new Dimension(91, 27));
                        panel13.setMaximumSize(new Dimension(32767, 27));
                        panel13.setOpaque(false);
                        panel13.setMinimumSize(new Dimension(32, 27));
                        panel13.setLayout(new BorderLayout());

                        //---- label16 ----
                        label16.setText("III");
                        panel13.add(label16, BorderLayout.WEST);

                        //---- hSpacer12 ----
                        hSpacer12.setPreferredSize(new Dimension(33, 10));
                        hSpacer12.setMinimumSize(new Dimension(33, 12));
                        hSpacer12.setOpaque(false);
                        panel13.add(hSpacer12, BorderLayout.CENTER);

                        //---- txtIII ----
                        txtIII.setText("t");
                        panel13.add(txtIII, BorderLayout.EAST);
                    }
                    panel10.add(panel13);

                    //---- separator7 ----
                    separator7.setBackground(new Color(172, 172, 172));
                    separator7.setPreferredSize(new Dimension(91, 1));
                    separator7.setMinimumSize(new Dimension(91, 1));
                    separator7.setOpaque(true);
                    separator7.setMaximumSize(new Dimension(32767, 1));
                    panel10.add(separator7);

                    //======== panel14 ========
                    {
                        panel14.setPreferredSize(new Dimension(91, 27));
                        panel14.setMaximumSize(new Dimension(32767, 27));
                        panel14.setOpaque(false);
                        panel14.setMinimumSize(new Dimension(32, 27));
                        panel14.setLayout(new BorderLayout());

                        //---- label18 ----
                        label18.setText("AVR");
                        panel14.add(label18, BorderLayout.WEST);

                        //---- hSpacer13 ----
                        hSpacer13.setPreferredSize(new Dimension(33, 10));
                        hSpacer13.setMinimumSize(new Dimension(33, 12));
                        hSpacer13.setOpaque(false);
                        panel14.add(hSpacer13, BorderLayout.CENTER);

                        //---- txtAVR ----
                        txtAVR.setText("t");
                        // txtAVR is the last row of the second column and is written by
                        // setLeadAVR.
                        panel14.add(txtAVR, BorderLayout.EAST);
                    }
                    panel10.add(panel14);
                }
                panel4.add(panel10);

                //---- hSpacer14 ----
                hSpacer14.setPreferredSize(new Dimension(23, 10));
                hSpacer14.setOpaque(false);
                hSpacer14.setMinimumSize(new Dimension(23, 12));
                panel4.add(hSpacer14);

                //---- separator8 ----
                separator8.setOrientation(SwingConstants.VERTICAL);
                separator8.setPreferredSize(new Dimension(1, 101));
                separator8.setMinimumSize(new Dimension(1, 101));
                separator8.setBackground(new Color(172, 172, 172));
                separator8.setOpaque(true);
                panel4.add(separator8);

                //---- hSpacer15 ----
                hSpacer15.setPreferredSize(new Dimension(23, 10));
                hSpacer15.setOpaque(false);
                hSpacer15.setMinimumSize(new Dimension(23, 12));
                panel4.add(hSpacer15);

                //======== panel15 ========
                {
                    panel15.setOpaque(false);
                    panel15.setLayout(new BoxLayout(panel15, BoxLayout.Y_AXIS));

                    //======== panel16 ========
                    {
                        panel16.setPreferredSize(new Dimension(91, 27));
                        // From this column on, each row's minimum width equals its preferred width
                        // of 91.
                        panel16.setMinimumSize(new Dimension(91, 27));
                        panel16.setMaximumSize(new Dimension(32767, 27));
                        panel16.setOpaque(false);
                        panel16.setLayout(new BorderLayout());

                        //---- label20 ----
                        label20.setText("AVL");
                        panel16.add(label20, BorderLayout.WEST);

                        //---- hSpacer16 ----
                        hSpacer16.setPreferredSize(new Dimension(33, 10));
                        hSpacer16.setMinimumSize(new Dimension(33, 12));
                        hSpacer16.setOpaque(false);
                        panel16.add(hSpacer16, BorderLayout.CENTER);

                        //---- txtAVL ----
                        txtAVL.setText("t");
                        panel16.add(txtAVL, BorderLayout.EAST);
                    }
                    panel15.add(panel16);

                    //---- separator9 ----
                    separator9.setBackground(new Color(172, 172, 172));
                    separator9.setPreferredSize(new Dimension(91, 1));
                    separator9.setMinimumSize(new Dimension(91, 1));
                    separator9.setOpaque(true);
                    separator9.setMaximumSize(new Dimension(32767, 1));
                    panel15.add(separator9);

                    //======== panel17 ========
                    {
                        panel17.setPreferredSize(new Dimension(91, 27));
                        panel17.setMinimumSize(new Dimension(91, 27));
                        panel17.setMaximumSize(new Dimension(32767, 27));
                        panel17.setOpaque(false);
                        panel17.setLayout(new BorderLayout());

                        //---- label22 ----
                        label22.setText("AVF");
                        panel17.add(label22, BorderLayout.WEST);

                        //---- hSpacer17 ----
                        hSpacer17.setPreferredSize(new Dimension(45, 10));
                        hSpacer17.setMinimumSize(new Dimension(33, 12));
                        hSpacer17.setOpaque(false);
                        panel17.add(hSpacer17, BorderLayout.CENTER);

                        //---- txtAVF ----
                        txtAVF.setText("t");
                        panel17.add(txtAVF, BorderLayout.EAST);
                    }
                    panel15.add(panel17);

                    //---- separator10 ----
                    separator10.setBackground(new Color(172, 172, 172));
                    separator10.setPreferredSize(new Dimension(91, 1));
                    separator10.setMinimumSize(new Dimension(91, 1));
                    separator10.setOpaque(true);
                    separator10.setMaximumSize(new Dimension(32767, 1));
                    panel15.add(separator10);

                    //======== panel18 ========
                    {
                        panel18.setPreferredSize(new Dimension(91, 27));
                        panel18.setMinimumSize(new Dimension(91, 27));
                        panel18.setMaximumSize(new Dimension(32767, 27));
                        panel18.setOpaque(false);
                        panel18.setLayout(new BorderLayout());

                        //---- label24 ----
                        label24.setText("V1");
                        // The Inter fonts set here on the V1 to V4 captions and values are
                        // replaced by the constructor, which runs after initComponents and assigns
                        // the Roboto-based fonts.
                        label24.setFont(new Font("Inter", Font.PLAIN, 12));
                        panel18.add(label24, BorderLayout.WEST);

                        //---- hSpacer18 ----
                        hSpacer18.setPreferredSize(new Dimension(33, 10));
                        hSpacer18.setMinimumSize(new Dimension(33, 12));
                        hSpacer18.setOpaque(false);
                        panel18.add(hSpacer18, BorderLayout.CENTER);

                        //---- txtV1 ----
                        txtV1.setText("t");
                        txtV1.setFont(new Font("Inter", Font.BOLD, 12));
                        panel18.add(txtV1, BorderLayout.EAST);
                    }
                    panel15.add(panel18);

                    //---- separator11 ----
                    separator11.setBackground(new Color(172, 172, 172));
                    separator11.setPreferredSize(new Dimension(91, 1));
                    separator11.setMinimumSize(new Dimension(91, 1));
                    separator11.setOpaque(true);
                    separator11.setMaximumSize(new Dimension(32767, 1));
                    panel15.add(separator11);

                    //======== panel19 ========
                    {
                        panel19.setPreferredSize(new Dimension(91, 27));
                        panel19.setMinimumSize(new Dimension(91, 27));
                        panel19.setMaximumSize(new Dimension(32767, 27));
                        panel19.setOpaque(false);
                        panel19.setLayout(new BorderLayout());

                        //---- label26 ----
                        label26.setText("V2");
                        label26.setFont(new Font("Inter", Font.PLAIN, 12));
                        panel19.add(label26, BorderLayout.WEST);

                        //---- hSpacer19 ----
                        hSpacer19.setPreferredSize(new Dimension(33, 10));
                        hSpacer19.setMinimumSize(new Dimension(33, 12));
                        hSpacer19.setOpaque(false);
                        panel19.add(hSpacer19, BorderLayout.CENTER);

                        //---- txtV2 ----
                        txtV2.setText("t");
                        txtV2.setFont(new Font("Inter", Font.BOLD, 12));
                        panel19.add(txtV2, BorderLayout.EAST);
                    }
                    panel15.add(panel19);
                }
                panel4.add(panel15);

                //---- hSpacer20 ----
                hSpacer20.setPreferredSize(new Dimension(23, 10));
                hSpacer20.setOpaque(false);
                hSpacer20.setMinimumSize(new Dimension(23, 12));
                panel4.add(hSpacer20);

                //---- separator13 ----
                separator13.setOrientation(SwingConstants.VERTICAL);
                separator13.setPreferredSize(new Dimension(1, 101));
                separator13.setMinimumSize(new Dimension(1, 101));
                separator13.setOpaque(true);
                separator13.setBackground(new Color(172, 172, 172));
                panel4.add(separator13);

                //---- hSpacer21 ----
                hSpacer21.setPreferredSize(new Dimension(23, 10));
                hSpacer21.setOpaque(false);
                hSpacer21.setMinimumSize(new Dimension(23, 12));
                panel4.add(hSpacer21);

                //======== panel20 ========
                {
                    // The fourth column is the only one given an explicit minimum size, 89 by 101,
                    // on the column panel itself.
                    panel20.setMinimumSize(new Dimension(89, 101));
                    panel20.setOpaque(false);
                    panel20.setLayout(new BoxLayout(panel20, BoxLayout.Y_AXIS));

                    //======== panel21 ========
                    {
                        panel21.setPreferredSize(new Dimension(91, 27));
                        panel21.setMinimumSize(new Dimension(91, 27));
                        panel21.setMaximumSize(new Dimension(32767, 27));
                        panel21.setOpaque(false);
                        panel21.setLayout(new BorderLayout());

                        //---- label28 ----
                        label28.setText("V3");
                        label28.setFont(new Font("Inter", Font.PLAIN, 12));
                        panel21.add(label28, BorderLayout.WEST);

                        //---- hSpacer22 ----
                        hSpacer22.setPreferredSize(new Dimension(33, 10));
                        hSpacer22.setMinimumSize(new Dimension(33, 12));
                        hSpacer22.setOpaque(false);
                        panel21.add(hSpacer22, BorderLayout.CENTER);

                        //---- txtV3 ----
                        txtV3.setText("t");
                        txtV3.setFont(new Font("Inter", Font.BOLD, 12));
                        panel21.add(txtV3, BorderLayout.EAST);
                    }
                    panel20.add(panel21);

                    //---- separator14 ----
                    separator14.setBackground(new Color(172, 172, 172));
                    separator14.setPreferredSize(new Dimension(91, 1));
                    separator14.setMinimumSize(new Dimension(91, 1));
                    separator14.setOpaque(true);
                    separator14.setMaximumSize(new Dimension(32767, 1));
                    panel20.add(separator14);

                    //======== panel22 ========
                    {
                        panel22.setPreferredSize(new Dimension(91, 27));
                        panel22.setMinimumSize(new Dimension(91, 27));
                        panel22.setMaximumSize(new Dimension(32767, 27));
                        panel22.setOpaque(false);
                        panel22.setLayout(new BorderLayout());

                        //---- label30 ----
                        label30.setText("V4");
                        label30.setFont(new Font("Inter", Font.PLAIN, 12));
                        panel22.add(label30, BorderLayout.WEST);

                        //---- hSpacer23 ----
                        hSpacer23.setPreferredSize(new Dimension(45, 10));
                        hSpacer23.setMinimumSize(new Dimension(33, 12));
                        hSpacer23.setOpaque(false);
                        panel22.add(hSpacer23, BorderLayout.CENTER);

                        //---- txtV4 ----
                        txtV4.setText("t");
                        txtV4.setFont(new Font("Inter", Font.BOLD, 12));
                        panel22.add(txtV4, BorderLayout.EAST);
                    }
                    panel20.add(panel22);

                    //---- separator15 ----
                    separator15.setBackground(new Color(172, 172, 172));
                    separator15.setPreferredSize(new Dimension(91, 1));
                    separator15.setMinimumSize(new Dimension(91, 1));
                    separator15.setOpaque(true);
                    separator15.setMaximumSize(new Dimension(32767, 1));
                    panel20.add(separator15);

                    //======== panel23 ========
                    {
                        panel23.setPreferredSize(new Dimension(91, 27));
                        panel23.setMinimumSize(new Dimension(91, 27));
                        panel23.setMaximumSize(new Dimension(32767, 27));
                        panel23.setOpaque(false);
                        panel23.setLayout(new BorderLayout());

                        //---- label32 ----
                        label32.setText("V5");
                        panel23.add(label32, BorderLayout.WEST);

                        //---- hSpacer24 ----
                        hSpacer24.setPreferredSize(new Dimension(33, 10));
                        hSpacer24.setMinimumSize(new Dimension(33, 12));
                        hSpacer24.setOpaque(false);
                        panel23.add(hSpacer24, BorderLayout.CENTER);

                        //---- txtV5 ----
                        txtV5.setText("t");
                        panel23.add(txtV5, BorderLayout.EAST);
                    }
                    panel20.add(panel23);

                    //---- separator16 ----
                    separator16.setBackground(new Color(172, 172, 172));
                    separator16.setPreferredSize(new Dimension(91, 1));
                    separator16.setMinimumSize(new Dimension(91, 1));
                    separator16.setOpaque(true);
                    separator16.setMaximumSize(new Dimension(32767, 1));
                    panel20.add(separator16);

                    //======== panel24 ========
                    {
                        panel24.setPreferredSize(new Dimension(91, 27));
                        panel24.setMinimumSize(new Dimension(91, 27));
                        panel24.setMaximumSize(new Dimension(32767, 27));
                        panel24.setOpaque(false);
                        panel24.setLayout(new BorderLayout());

                        //---- label34 ----
                        label34.setText("V6");
                        panel24.add(label34, BorderLayout.WEST);

                        //---- hSpacer25 ----
                        hSpacer25.setPreferredSize(new Dimension(33, 10));
                        hSpacer25.setMinimumSize(new Dimension(33, 12));
                        hSpacer25.setOpaque(false);
                        panel24.add(hSpacer25, BorderLayout.CENTER);

                        //---- txtV6 ----
                        txtV6.setText("t");
                        panel24.add(txtV6, BorderLayout.EAST);
                    }
                    panel20.add(panel24);
                }
                panel4.add(panel20);

                //---- hSpacer26 ----
                hSpacer26.setPreferredSize(new Dimension(23, 10));
                // The trailing 23-pixel gap after the last column. Because panel25 has no right
                // padding, this gap is the space at the right end of the readings.
                hSpacer26.setOpaque(false);
                hSpacer26.setMinimumSize(new Dimension(23, 12));
                panel4.add(hSpacer26);
            }
            panel25.add(panel4);
        }
        // panel25 fills the centre of this panel's BorderLayout, and every visible part of the row
        // except the bottom line lives inside it.
        add(panel25, BorderLayout.CENTER);

        //---- bottomSeparator ----
        bottomSeparator.setPreferredSize(new Dimension(894, 1));
        // In BorderLayout.SOUTH the separator gets its preferred height of 1 and the full width of
        // this panel, so it draws a grey line under the whole row.
        bottomSeparator.setBackground(new Color(172, 172, 172));
        bottomSeparator.setForeground(new Color(172, 172, 172));
        bottomSeparator.setMaximumSize(new Dimension(32767, 1));
        bottomSeparator.setOpaque(true);
        // A minimum width of 894 matches the preferred width given to this panel at the top of
        // initComponents.
        bottomSeparator.setMinimumSize(new Dimension(894, 1));
        add(bottomSeparator, BorderLayout.SOUTH);
    }

    /**
     * Every component field below has a Lombok getter, so code outside the class can read or
     * restyle any widget. The fields are assigned only in initComponents, so the getters return
     * null if called before it has run.
     */
    @Getter
    private JPanel panel25;
    @Getter
    private JPanel panel3;
    @Getter
    private JLabel txtServer;
    @Getter
    private JPanel vSpacer4;
    @Getter
    private JLabel txtFio;
    @Getter
    private JPanel vSpacer1;
    @Getter
    private JLabel txtAge;
    @Getter
    private JPanel vSpacer2;
    /**
     * Fixed-width row holding the time and pulse, kept on one line inside panel3's FlowLayout.
     */
    @Getter
    private JPanel pnlTimeAndPulse;
    @Getter
    private JLabel label1;
    @Getter
    private JPanel hSpacer1;
    @Getter
    private JLabel txtTime;
    @Getter
    private JPanel hSpacer2;
    @Getter
    private JLabel label3;
    @Getter
    private JPanel hSpacer3;
    /**
     * The value label written by setPulse; it stays red because the constructor does not recolour
     * it.
     */
    @Getter
    private JLabel txtPulse;
    /**
     * The fixed-width middle slot; its size is reserved even while its content is hidden.
     */
    @Getter
    private JPanel pnlEmergency;
    /**
     * The container of the alert block, invisible from construction until some caller changes it
     * through this getter.
     */
    @Getter
    private JPanel panel27;
    @Getter
    private JPanel panel29;
    @Getter
    private JPanel panel26;
    @Getter
    private JPanel hSpacer28;
    @Getter
    private JLabel lblEmerg;
    @Getter
    private JPanel hSpacer29;
    @Getter
    private JPanel vSpacer3;
    @Getter
    private JPanel panel28;
    @Getter
    private JPanel hSpacer30;
    /**
     * The wrapped alert text label; its font comes from the constructor, its red colour from
     * initComponents.
     */
    @Getter
    private JLabel lblEmergText;
    @Getter
    private JPanel hSpacer31;
    @Getter
    private JPanel panel4;
    @Getter
    private JPanel hSpacer27;
    @Getter
    private JPanel panel5;
    @Getter
    private JPanel panel6;
    @Getter
    private JLabel label4;
    @Getter
    private JPanel hSpacer4;
    /**
     * Value labels such as this one show the truncated text, while the numeric fields at the top
     * of the class hold the full values.
     */
    @Getter
    private JLabel txtPQ;
    @Getter
    private JSeparator separator1;
    @Getter
    private JPanel panel7;
    @Getter
    private JLabel label6;
    @Getter
    private JPanel hSpacer5;
    @Getter
    private JLabel txtVE;
    @Getter
    private JSeparator separator2;
    @Getter
    private JPanel panel8;
    @Getter
    private JLabel label8;
    @Getter
    private JPanel hSpacer6;
    @Getter
    private JLabel txtSe;
    @Getter
    private JSeparator separator3;
    @Getter
    private JPanel panel9;
    @Getter
    private JLabel label10;
    @Getter
    private JPanel hSpacer7;
    /**
     * The value label for pauses, written by setPauses with the four-character cut.
     */
    @Getter
    private JLabel txt_Pauses;
    @Getter
    private JPanel hSpacer8;
    /**
     * The first of the three vertical dividers between reading columns.
     */
    @Getter
    private JSeparator separator4;
    @Getter
    private JPanel hSpacer9;
    @Getter
    private JPanel panel10;
    @Getter
    private JPanel panel11;
    @Getter
    private JLabel label12;
    @Getter
    private JPanel hSpacer10;
    @Getter
    private JLabel txtI;
    @Getter
    private JSeparator separator5;
    @Getter
    private JPanel panel12;
    @Getter
    private JLabel label14;
    @Getter
    private JPanel hSpacer11;
    @Getter
    private JLabel txtII;
    @Getter
    private JSeparator separator6;
    @Getter
    private JPanel panel13;
    @Getter
    private JLabel label16;
    @Getter
    private JPanel hSpacer12;
    @Getter
    private JLabel txtIII;
    @Getter
    private JSeparator separator7;
    @Getter
    private JPanel panel14;
    @Getter
    private JLabel label18;
    @Getter
    private JPanel hSpacer13;
    @Getter
    private JLabel txtAVR;
    @Getter
    private JPanel hSpacer14;
    @Getter
    private JSeparator separator8;
    @Getter
    private JPanel hSpacer15;
    @Getter
    private JPanel panel15;
    @Getter
    private JPanel panel16;
    @Getter
    private JLabel label20;
    @Getter
    private JPanel hSpacer16;
    @Getter
    private JLabel txtAVL;
    @Getter
    private JSeparator separator9;
    @Getter
    private JPanel panel17;
    @Getter
    private JLabel label22;
    @Getter
    private JPanel hSpacer17;
    @Getter
    private JLabel txtAVF;
    @Getter
    private JSeparator separator10;
    @Getter
    private JPanel panel18;
    @Getter
    private JLabel label24;
    @Getter
    private JPanel hSpacer18;
    @Getter
    private JLabel txtV1;
    @Getter
    private JSeparator separator11;
    @Getter
    private JPanel panel19;
    @Getter
    private JLabel label26;
    @Getter
    private JPanel hSpacer19;
    @Getter
    private JLabel txtV2;
    @Getter
    private JPanel hSpacer20;
    /**
     * Numbering skips separator12; separator13 is the divider between the third and fourth
     * columns.
     */
    @Getter
    private JSeparator separator13;
    @Getter
    private JPanel hSpacer21;
    @Getter
    private JPanel panel20;
    @Getter
    private JPanel panel21;
    @Getter
    private JLabel label28;
    @Getter
    private JPanel hSpacer22;
    @Getter
    private JLabel txtV3;
    @Getter
    private JSeparator separator14;
    @Getter
    private JPanel panel22;
    @Getter
    private JLabel label30;
    @Getter
    private JPanel hSpacer23;
    @Getter
    private JLabel txtV4;
    @Getter
    private JSeparator separator15;
    @Getter
    private JPanel panel23;
    @Getter
    private JLabel label32;
    @Getter
    private JPanel hSpacer24;
    @Getter
    private JLabel txtV5;
    @Getter
    private JSeparator separator16;
    @Getter
    private JPanel panel24;
    @Getter
    private JLabel label34;
    @Getter
    private JPanel hSpacer25;
    /**
     * The value label for V6, written by setLeadV6; it is the last row of the fourth column.
     */
    @Getter
    private JLabel txtV6;
    @Getter
    private JPanel hSpacer26;
    /**
     * The full-width grey line in BorderLayout.SOUTH; its 1-pixel height is included in this
     * panel's 130-pixel maximum.
     */
    @Getter
    private JSeparator bottomSeparator;

}

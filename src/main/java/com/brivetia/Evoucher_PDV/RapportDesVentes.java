/*
 * Shows the point of sale's sales report for a date range as a list, with line, pie and web chart
 * views. onClick reads the dates and report options and builds the chart page URL, then
 * GetRapportCommission runs RapportCommission on an AsyncTask worker thread. RapportCommission
 * downloads a JSON array of records and groups them per product into the static rapportVente list.
 * It also fills the list view on the UI thread and saves the chart URL in default preferences
 * under urlChart. The nested chart fragments read rapportVente, LineDisplayedList,
 * ListeDesNomProduits and SUFFIX as shared static state, so a report must have loaded before
 * either fragment is created.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.parser.JSONParser;
import com.brivetia.Evoucher_PDV.parser.Json_Model;
import com.brivetia.Utilitaire;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.animation.ChartAnimationListener;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RapportDesVentes extends FragmentActivity {
	
	public Dialog d;
	public String title;
	public TextView tv;
	public Button yes;
	public Button cancel;
	public Activity Ctx;
	/**
	 * Chart page URL. onClick resets it to the page chosen by the report options, and
	 * RapportCommission appends the vendor name and both dates before storing it.
	 */
	public String urlChart;
	public String value;
	/**
	 * Parser kept as a field so the JSONException handler in RapportCommission can fetch the raw
	 * response text again with it.
	 */
	public JSONParser jParser;
	public JSONObject json;
	/**
	 * Distinct product names of the last report, in first-seen order. When records carry no
	 * product name it holds a single 0 instead. The pie fragment's long-click checks it before
	 * opening the web chart.
	 */
	public static List ListeDesNomProduits;
	/**
	 * Distinct product ids, compared as strings. Index j matches rapportVente.get(j) and
	 * LineDisplayedList[j].
	 */
	public static List ListeDesIdProduits;
	/**
	 * Shared by both date pickers, so each picker opens on the last date chosen in either field.
	 */
	Calendar myCalendar;
	ProgressDialog dialogWait; 
	AlertDialog  alertDialog ;
	public static String typeChart ;
	/**
	 * Last loaded report, one JSONArray of records per product group. It is null until the first
	 * fetch and empty when the server returns no records. It is static so the nested fragments can
	 * read it without holding the activity.
	 */
	static List<JSONArray> rapportVente;
	DrawerLayout drawerLayout;
	TextView dateDeb,dateFin;
	TextView pasDeTransaction,totalcommission;
	CheckBox vg;
	RadioGroup rg1,rg2;
	RadioButton CA,Q;
	static Button linesDisp;
	static Button graphe;
	float commissionACeJour;
	/**
	 * One flag per group in rapportVente; the line chart draws a group only when its flag is true.
	 * Each fetch creates a new array with every flag set to true.
	 */
	public static boolean[] LineDisplayedList;
	public static ArrayList array = new ArrayList<String>();
	
	/**
	 * Five series colours. Groups and slices use colors[i % 5], so the sixth group reuses the
	 * first colour.
	 */
	public static  int[] colors = {ChartUtils.COLOR_RED,ChartUtils.COLOR_BLUE,ChartUtils.COLOR_VIOLET,ChartUtils.COLOR_GREEN,ChartUtils.COLOR_ORANGE};
	/**
	 * Query parameter names shared by the report request and the chart page URL.
	 */
	private static String TAG_DATE_DEBUT="date_debut",TAG_DATE_FIN="date_fin",TAG_TYPE_RAPPORT="type_rapport",TAG_TYPE_PERIODE="type_periode",TAG_ID_VENDOR="id_Vendor" ;
    private static String TAG_NAME_VENDOR="VendorName";
	/**
	 * Values sent as type_rapport and type_periode. The periodic value is null, and string
	 * concatenation writes it into the query as the text null.
	 */
	private static String TAG_RAPPORT_QUANTITE="QUANTITY",TAG_RAPPORT_CA="CA_VENTE_SOLDE",TAG_RAPPORT_QUOTIDIEN="DATE_TRANS",TAG_RAPPORT_PERIODIQUE=null;
	/**
	 * Keys read from each report record. A CA_VENTE_SOLDE key in the first record marks an amount
	 * report; otherwise QUANTITY is read.
	 */
	private static String JSON_KEY_PRODUCT_ID="ID_PRODUCT",JSON_KEY_PRODUCT_NAME="PRODUCT_NAME",JSON_KEY_CA="CA_VENTE_SOLDE",JSON_KEY_DATE_TRANS="DATE_TRANS",JSON_KEY_QUANTITY="QUANTITY",JSON_KEY_ID_VENDOR="ID_UNDER_VENDOR_FK";
    /**
     * Key the list adapter reads from each record; it stays empty until a non-empty report has
     * loaded.
     */
    private String JSON_KEY="";
	/**
	 * Text shown before and after each value. It is static so the chart touch listeners show the
	 * same unit as the list.
	 */
	private static String PREFIX="",SUFFIX="";
	private  static String SN,Conf_url;
	SharedPreferences prefs ;
	
	SharedPreferences.Editor editor;
	    DatabaseHelper dba ;
	  
	
	public static Utilitaire util = new Utilitaire() ;
	/**
	 * Log tag, taken from Splesh_screen's class name.
	 */
	private static final String LOG = Splesh_screen.class.getName();
	
	configuration con ;
	JSONArray ja,Conf,Prod,Oper,Dist;
	Json_Model m ;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rapport_ventes);
        
        // Clears any report left in the static field by an earlier instance, so the chart buttons
        // do nothing until a new fetch succeeds.
        rapportVente=null;
        pasDeTransaction=(TextView) findViewById(R.id.BackTrans);
		pasDeTransaction.setText("Aucun\nelement");
		totalcommission=(TextView) findViewById(R.id.totalCommission);
		 myCalendar = Calendar.getInstance();
		 dateDeb=(TextView)findViewById(R.id.DateBegin);
		 dateFin=(TextView)findViewById(R.id.DateEnd);
		 vg=(CheckBox)findViewById(R.id.ventesGlobales);
		 
		 drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
		 // Locking the drawer closed stops the user from swiping it. The code still opens it here,
		 // from the details button, and closes it once a report loads.
		 drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		 drawerLayout.openDrawer(Gravity.RIGHT);
		 rg1=(RadioGroup)findViewById(R.id.typePeriode);
		 rg2=(RadioGroup)findViewById(R.id.typeRapport);
		
		    	dba = new DatabaseHelper(this) ;
				// Configuration row 1 supplies the server address; RapportCommission reads the
				// same row again.
				con = dba.get_Configuration(1) ; 
				  
		   		ConnectionDetector cn = new ConnectionDetector(this);
		   		String Adrr=con.getIp1() +":"+con.getPort1();
				Log.e("ADRESS BINDER" ,"############## ADRESSE IP RESOLU hiya "+Adrr+"  #############");
				// Chart pages always use ip1:port1 directly, while the report request goes through
				// Get_adresse_binder, so the two can reach different hosts. This value replaces
				// the field's default because field initializers run before onCreate.
				prefixUrlChart="http://"+Adrr+"/EVOUCHER_BACKOFFICE/canvasjs-1.9.6/examples/";
		        
           	    dba.close();
           	CA=(RadioButton)findViewById(R.id.chiffreDaffaire);
           	Q=(RadioButton)findViewById(R.id.quantite);
           	J=(RadioButton)findViewById(R.id.quotidiennes);
           	P=(RadioButton)findViewById(R.id.periodiques);
		// Each listener writes the picked day into the shared calendar and renders it through
		// updateLabel. RapportCommission later parses the dd/MM/yyyy text that updateLabel
		// produces.
		final DatePickerDialog.OnDateSetListener dateBegin = new DatePickerDialog.OnDateSetListener() {

		    @Override
		    public void onDateSet(DatePicker view, int year, int monthOfYear,
		            int dayOfMonth) {
		        myCalendar.set(Calendar.YEAR, year);
		        myCalendar.set(Calendar.MONTH, monthOfYear);
		        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		        updateLabel(dateDeb,myCalendar);
		    }

		};
		final DatePickerDialog.OnDateSetListener dateEnd = new DatePickerDialog.OnDateSetListener() {

		    @Override
		    public void onDateSet(DatePicker view, int year, int monthOfYear,
		            int dayOfMonth) {
		        myCalendar.set(Calendar.YEAR, year);
		        myCalendar.set(Calendar.MONTH, monthOfYear);
		        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		        updateLabel(dateFin,myCalendar);
		    }

		};
        dateDeb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DatePickerDialog(RapportDesVentes.this, dateBegin,myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
		                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}

			
		});
        dateFin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DatePickerDialog(RapportDesVentes.this, dateEnd,
		                myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
		                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
        Button details = (Button)findViewById(R.id.details);
        details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
		});
        
         
         graphe=(Button)findViewById(R.id.graphe);
        final FrameLayout fl = (FrameLayout)findViewById(R.id.container);
        
        // When global sales is checked, both radio groups are hidden and onClick ignores them,
        // requesting the daily global report instead.
        vg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				
				if(vg.isChecked()){
					rg1.setVisibility(View.GONE);rg2.setVisibility(View.GONE);
					
				}
				else{
					rg1.setVisibility(View.VISIBLE);rg2.setVisibility(View.VISIBLE);
				}
			}
		});
      
        
        // Added to graphe's parent at runtime, so it sits beside graphe in whatever layout holds
        // it.
        linesDisp=new Button(getApplicationContext());
        linesDisp.setText("COURBE");
        ((ViewGroup) graphe.getParent()).addView(linesDisp);
        
        linesDisp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The line chart fragment reads rapportVente in its field initializers, so it is
				// only created when at least one group exists.
				if (rapportVente!=null&&rapportVente.size()!=0){
				getSupportFragmentManager().beginTransaction().replace(R.id.container, new PlaceholderFragment()).commit();
				typeChart="line";
				}
				
				
			}
		});
        graphe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list view's visibility is the toggle state; the button text only mirrors it.
				ListView listView=(ListView)findViewById(R.id.listeRapportVente);
				if (listView.getVisibility()==View.VISIBLE){
					
					
					// Switches from the list to the chart view.
		        		
		        	
						listView.setVisibility(View.INVISIBLE);
			            fl.setVisibility(View.VISIBLE);
			            
			            graphe.setText("LISTE");
			            fl.setVisibility(View.VISIBLE);
			            // The web chart opens only once a report has loaded. WebGraphicChart
			            // starts as its own activity and does not use the container.
			            if (rapportVente!=null&&rapportVente.size()!=0){
			            	
			            
			            	  Intent i=new Intent(RapportDesVentes.this,WebGraphicChart.class);
				            startActivity(i);
			            }
			            
				}
				else{
					fl.setVisibility(View.INVISIBLE);listView.setVisibility(View.VISIBLE);graphe.setText("GRAPHE");
				}
			
			
			}
		});
    }
		
	    
	    /**
	     * Line chart with one line per product group. The field initializers below read the static
	     * report at construction time, so rapportVente must be non-null
	     * and non-empty, or creating the fragment throws.
	     */
	    public static class PlaceholderFragment extends Fragment {

	        private LineChartView chart;
	        private LineChartData data;
	        /**
	         * One line per product group. reset() sets numberOfLines to 1 but leaves
	         * maxNumberOfLines alone.
	         */
	        private int numberOfLines = rapportVente.size();
	        private int maxNumberOfLines = rapportVente.size();
	        /**
	         * The point count comes from the first group only; a group with fewer records draws
	         * only the records it has.
	         */
	        private int numberOfPoints =rapportVente.get(0).length();
	        
	    
	        float[][] dataTab = new float[maxNumberOfLines][numberOfPoints];

	        private boolean hasAxes = true;
	        private boolean hasAxesNames = true;
	        private boolean hasLines = true;
	        private boolean hasPoints = true;
	        private ValueShape shape = ValueShape.CIRCLE;
	        private boolean isFilled = false;
	        private boolean hasLabels = true;
	        private boolean isCubic = true;
	        private boolean hasLabelForSelected = false;
	        private boolean pointsHaveDifferentColor;
	        private boolean hasGradientToTransparent = true;

	        public PlaceholderFragment() {
	        }

	        @Override
	        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	            setHasOptionsMenu(true);

	            View rootView = inflater.inflate(R.layout.fragment_line_chart, container, false);

	            chart = (LineChartView) rootView.findViewById(R.id.chart);
	            chart.setOnValueTouchListener(new ValueTouchListener());

	            

	            // If a record lacks a needed key, the JSONException stops generateData before
	            // setLineChartData, and the chart is shown without data.
	            try {
					generateData();
				} catch (JSONException e) {
					e.printStackTrace();
				}

	            // Disabled after the data is set, so later data changes keep the viewport that
	            // resetViewport fixed instead of recalculating it.
	            chart.setViewportCalculationEnabled(false);
	            

	            return rootView;
	        }

	        /**
	         * Returns the display flags to defaults that differ from the field initial values:
	         * here labels and cubic curves are off. Only numberOfLines affects which groups are
	         * drawn. The flags take effect on the next generateData.
	         */
	        private void reset() {
	            numberOfLines = 1;

	            hasAxes = true;
	            hasAxesNames = true;
	            hasLines = true;
	            hasPoints = true;
	            shape = ValueShape.CIRCLE;
	            isFilled = false;
	            hasLabels = false;
	            isCubic = false;
	            hasLabelForSelected = false;
	            pointsHaveDifferentColor = false;

	            chart.setValueSelectionEnabled(hasLabelForSelected);
	        }

	        /**
	         * Fixes both the maximum and the current viewport. With 4 points and value 250, the
	         * chart spans x 0..3 and y 0..250.
	         */
	        private void resetViewport( float value) {
	            Viewport v = new Viewport(chart.getMaximumViewport());
	            v.bottom = 0;
	            v.top = value;
	            v.left = 0;
	            v.right = numberOfPoints - 1;
	            chart.setMaximumViewport(v);
	            chart.setCurrentViewport(v);
	        }

	        /**
	         * Builds one Line per displayed group. Each point's x is the record's position in its
	         * group and y is the parsed value. The x axis is labelled from group 0's dates, and
	         * the result is handed to the chart.
	         */
	        private void generateData() throws JSONException {

	            
	            data = null;
	            
	           
	            
	                    int colorIndex=0;
	                    String JSON_KEY ;
	        			// The first record of the first group decides the key for every group.
	        			if (rapportVente.get(0).getJSONObject(0).has(JSON_KEY_CA)){
	        				JSON_KEY=JSON_KEY_CA;
	        				
	        			}
	        			else{
	        				JSON_KEY=JSON_KEY_QUANTITY;
	        			}

	                     List<Line> lines = new ArrayList<Line>();
	                     // Running maximum across all lines drawn so far; it is declared outside
	                     // the loop so it carries between groups.
	                     float maxVP = 0;
	                     
	                    for (int i = 0; i < numberOfLines; ++i) {

	                        List<PointValue> values = new ArrayList<PointValue>();
	                        // Hidden groups add no line, so once one is skipped the positions in
	                        // lines no longer match the positions in rapportVente.
	                        if (LineDisplayedList[i] == true){
	                        // Stops at the shorter of group 0's length and this group's length.
	                        // With lengths 3 and 5, only the first three records of the second
	                        // group are drawn.
	                        for (int j = 0; j < numberOfPoints && j < rapportVente.get(i).length(); ++j) {
	                        
	            				Log.e("3lah3lah",rapportVente.get((i)).getJSONObject(j).getString(JSON_KEY));
	            				// Values arrive as strings and are parsed with Float.valueOf, so
	            				// "12.5" plots at 12.5. A non-numeric string throws
	            				// NumberFormatException.
	            				float value = Float.valueOf(rapportVente.get((i)).getJSONObject(j).getString(JSON_KEY)) ;
	                        
	                            values.add(new PointValue(j,value ));
	                          if (value>maxVP)
	                        	  maxVP=value;
	                        }
	                     // Called after every line with the running maximum, so the last call
	                     // wins. With line maxima 40 then 50, the y range ends at 0..50.
	                     resetViewport(maxVP);
	                        Line line = new Line(values);
	                        // Colours cycle over all five entries.
	                        line.setColor(colors[(i) % colors.length]);
	                        if (colorIndex==colors.length)
	                        	colorIndex=0;
	                        else
	                        	colorIndex++;
	                        line.setShape(shape);
	                        line.setCubic(isCubic);
	                        line.setFilled(isFilled);
	                        line.setHasLabels(hasLabels);
	                        line.setHasLabelsOnlyForSelected(hasLabelForSelected);
	                        line.setHasLines(hasLines);
	                        line.setHasPoints(hasPoints);
	                        if (pointsHaveDifferentColor) {
	                            line.setPointColor(colors[(colors.length) % i]);
	                        }
	                        
	                        lines.add(line);
	                    }
	                    }
	                   
	                    
	                    data = new LineChartData(lines);
	                    
	                    final List<AxisValue> axisValues = new ArrayList<AxisValue>();
	                    for (int j = 0; j < numberOfPoints; ++j) {
	                    	
            				// Labels come only from group 0's DATE_TRANS values, so point j of
            				// every line is labelled with group 0's j-th date.
            				AxisValue axi= new AxisValue(j).setLabel(rapportVente.get(0).getJSONObject(j).getString(JSON_KEY_DATE_TRANS));
            				axisValues.add(axi);
	                    }
	                    
	                    if (hasAxes) {
	                        Axis axisX = new Axis(axisValues);
	                        Axis axisY = new Axis().setHasLines(true);
	                        if (hasAxesNames) {
	                            axisX.setName("Date (Par jour)");
	                            // The y axis is named after the raw JSON key, CA_VENTE_SOLDE or
	                            // QUANTITY.
	                            axisY.setName(JSON_KEY);
	                        }
	                        data.setAxisXBottom(axisX.setHasLines(hasLines));
	                        data.setAxisYLeft(axisY);
	                    } else {
	                        data.setAxisXBottom(null);
	                        data.setAxisYLeft(null);
	                    }
	                    
	                    data.setBaseValue(Float.NEGATIVE_INFINITY);
	              
	            
	            chart.setLineChartData(data);

	        }

	        

	        /**
	         * This and the other toggles only flip fields that generateData reads, so a change
	         * shows once the data is generated again.
	         */
	        private void toggleLines() {
	            hasLines = !hasLines;
	           
	        }

	        private void togglePoints() {
	            hasPoints = !hasPoints;
	            
	        }

	        private void toggleGradient() {
	            hasGradientToTransparent = !hasGradientToTransparent;

	            
	        }

	      

	        /**
	         * Cubic curves can overshoot their points, so the cubic viewport pads the fixed 0..100
	         * range to -5..105. When switching back, the maximum viewport narrows only after the
	         * animation ends, so the current viewport animates inside the wider bounds first.
	         */
	        private void toggleCubic() {
	            isCubic = !isCubic;
	           
	            if (isCubic) {
	                Viewport v = new Viewport(chart.getMaximumViewport());
	                v.bottom = -5;
	                v.top = 105;
	                chart.setMaximumViewport(v);
	                chart.setCurrentViewportWithAnimation(v);
	            } else {
	                Viewport v = new Viewport(chart.getMaximumViewport());
	                v.bottom = 0;
	                v.top = 100;
	                chart.setViewportAnimationListener(new ChartAnimationListener() {

	                    @Override
	                    public void onAnimationStarted() {

	                    }

	                    @Override
	                    public void onAnimationFinished() {

	                        chart.setMaximumViewport(v);
	                        // The listener removes itself so later viewport animations do not set
	                        // the maximum viewport again.
	                        chart.setViewportAnimationListener(null);
	                    }
	                });

	                chart.setCurrentViewportWithAnimation(v);
	                
	            }
	        }

	    
	  

	        private void toggleFilled() {
	            isFilled = !isFilled;
	            
	        }

	      

	        private void togglePointColor() {
	            pointsHaveDifferentColor = !pointsHaveDifferentColor;
	            
	        }

	        private void setCircles() {
	            shape = ValueShape.CIRCLE;
	            
	        }

	        /**
	         * Full labels and labels shown only for the selected value exclude each other. Turning
	         * full labels on disables value selection.
	         */
	        private void toggleLabels() {
	            hasLabels = !hasLabels;

	            if (hasLabels) {
	                hasLabelForSelected = false;
	                chart.setValueSelectionEnabled(hasLabelForSelected);
	                
	            }

	           
	        }

	        private void toggleLabelForSelected() {
	            hasLabelForSelected = !hasLabelForSelected;

	            chart.setValueSelectionEnabled(hasLabelForSelected);

	            // Selection labels switch full labels off.
	            if (hasLabelForSelected) {
	                hasLabels = false;
	               
	            }

	            
	        }

	        private void toggleAxes() {
	            hasAxes = !hasAxes;
	           
	        }

	        private void toggleAxesNames() {
	            hasAxesNames = !hasAxesNames;

	           
	           
	        }

	     
	     

	       

	        /**
	         * Gives each point a random target between 0 and 100 at its current x. The chart moves
	         * points there only when a data animation is started.
	         */
	        private void prepareDataAnimation() {
	            for (Line line : data.getLines()) {
	                for (PointValue value : line.getValues()) {
	                    value.setTarget(value.getX(), (float) Math.random() * 100);
	                  
	                }
	            }
	        }

	        private class ValueTouchListener implements LineChartOnValueSelectListener {

	            @Override
	            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
	                 // Looks up the x label by pointIndex, so the toast uses group 0's date for
	                 // that position and SUFFIX from the last loaded report. For example, an
	                 // amount of 1200 shows as 1200.0 DA followed by le and that date.
	                 Toast.makeText(getActivity(), value.getY()+SUFFIX+" le "+data.getAxisXBottom().getValues().get(pointIndex).getLabel().toString(), Toast.LENGTH_SHORT).show();
	            }

	            
	            @Override
	            public void onValueDeselected() {

	            }

	        }

	       

	    }
	    
	    /**
	     * Pie chart with one slice per product group, sized by each group's first record. Like the
	     * line chart, it needs rapportVente to hold at least one group with at least one record
	     * before onCreateView runs.
	     */
	    public static class PlaceholderFragment1 extends Fragment {

	        private PieChartView chart;
	        private PieChartData data;

	        private boolean hasLabels = true;
	        private boolean hasLabelsOutside = false;
	        private boolean hasCenterCircle = true;
	        private boolean hasCenterText1 = true;
	        private boolean hasCenterText2 = true;
	        private boolean isExploded = false;
	        private boolean hasLabelForSelected = false;

	        public PlaceholderFragment1() {
	        }

	        @Override
	        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	            setHasOptionsMenu(true);

	            View rootView = inflater.inflate(R.layout.fragment_pie_chart, container, false);

	            chart = (PieChartView) rootView.findViewById(R.id.chart);
	            chart.setOnValueTouchListener(new ValueTouchListener());
	            // Replaces the activity's static graphe button's long-click handler each time this
	            // view is created. The check passes for any non-empty name list, including the
	            // single-0 list used for reports without product names.
	            graphe.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(ListeDesNomProduits!=null){
							
						
						if (ListeDesNomProduits.size()!=0){
							Intent i=new Intent(getActivity(),WebGraphicChart.class);
			        		startActivity(i);
			        		getActivity().finish();
			        		
						}
		        		else
		        			Toast.makeText(getActivity(), "Aucune legende", Toast.LENGTH_SHORT).show();
						}
		        		else
		        			Toast.makeText(getActivity(), "Aucune legende", Toast.LENGTH_SHORT).show();
						return true;
					}
				});
	          

	            try {
					generateData();
				} catch (JSONException e) {
					e.printStackTrace();
				}

	        
	            return rootView;
	        }

	       

	        /**
	         * Picks the value key from the first record of group 0, then builds one slice per
	         * group.
	         */
	        private void generateData() throws JSONException {
	            
	            String JSON_KEY ;
    			if (rapportVente.get(0).getJSONObject(0).has(JSON_KEY_CA)){
    				JSON_KEY=JSON_KEY_CA;
    				
    			}
    			else{
    				JSON_KEY=JSON_KEY_QUANTITY;
    			}
	            int numValues=rapportVente.size();
	            List<SliceValue> values = new ArrayList<SliceValue>();
	            for (int i = 0; i < numValues; ++i) {
	                // Slices start at random sizes between 15 and 45 and are animated towards the
	                // real values set further down. Colours cycle over all five entries, as in the line chart and its legend.
	                SliceValue sliceValue = new SliceValue((float) Math.random() * 30 + 15, colors[(i) % colors.length]);
	                values.add(sliceValue);
	            }

	            data = new PieChartData(values);
	            data.setHasLabels(hasLabels);
	            data.setHasLabelsOnlyForSelected(hasLabelForSelected);
	            data.setHasLabelsOutside(hasLabelsOutside);
	            data.setHasCenterCircle(hasCenterCircle);

	            if (isExploded) {
	                data.setSlicesSpacing(24);
	            }

	            

	            chart.setPieChartData(data);
	            
	            for (int i = 0; i < numValues; ++i) {
		         // Each slice's target is only its group's first record. With first rows of 1200
		         // and 300, the slices settle at 80% and 20% of the circle.
		         values.get(i).setTarget((Float.valueOf(rapportVente.get(i).getJSONObject(0).getString(JSON_KEY))));
		            }
	            
	            chart.startDataAnimation(1000);
	        }

	     

	        private void explodeChart() {
	            isExploded = !isExploded;
	           
	        }

	        /**
	         * Outside labels need room, so the circle shrinks to 70% of the view while they are
	         * on.
	         */
	        private void toggleLabelsOutside() {
	            hasLabelsOutside = !hasLabelsOutside;
	            if (hasLabelsOutside) {
	                hasLabels = true;
	                hasLabelForSelected = false;
	                chart.setValueSelectionEnabled(hasLabelForSelected);
	                
	            }

	            if (hasLabelsOutside) {
	                chart.setCircleFillRatio(0.7f);
	            } else {
	                chart.setCircleFillRatio(1.0f);
	            }

	            
	        }

	        private void toggleLabels() {
	            hasLabels = !hasLabels;

	            if (hasLabels) {
	                hasLabelForSelected = false;
	                chart.setValueSelectionEnabled(hasLabelForSelected);

	                if (hasLabelsOutside) {
	                    chart.setCircleFillRatio(0.7f);
	                } else {
	                    chart.setCircleFillRatio(1.0f);
	                }
	            }

	           
	        }

	        private void toggleLabelForSelected() {
	            hasLabelForSelected = !hasLabelForSelected;

	            chart.setValueSelectionEnabled(hasLabelForSelected);

	            if (hasLabelForSelected) {
	                hasLabels = false;
	                hasLabelsOutside = false;

	                // hasLabelsOutside was cleared just above, so this branch always sets the
	                // ratio to 1.0.
	                if (hasLabelsOutside) {
	                    chart.setCircleFillRatio(0.7f);
	                } else {
	                    chart.setCircleFillRatio(1.0f);
	                }
	            }

	           
	        }

	       

	       

	        /**
	         * New random targets between 15 and 45 for each slice; they show only when a data
	         * animation runs.
	         */
	        private void prepareDataAnimation() {
	            for (SliceValue value : data.getValues()) {
	                value.setTarget((float) Math.random() * 30 + 15);
	            }
	        }

	      

	      

	        private class ValueTouchListener implements PieChartOnValueSelectListener {

	            @Override
	            public void onValueSelected(int arcIndex, SliceValue value) {
	            	
					try {
						
		                // Reads PRODUCT_NAME from the group's first record. In reports without
		                // product names getString throws, the catch only logs it, and no toast
		                // appears.
		                Toast.makeText(getActivity(),rapportVente.get(arcIndex).getJSONObject(0).getString(JSON_KEY_PRODUCT_NAME)+":"+ value.getValue()+SUFFIX, Toast.LENGTH_LONG).show();
		
		            	
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }
	             @Override
	            public void onValueDeselected() {

	            }

	        }

	       

	    }

	    

	    /**
	     * Formats the date as dd/MM/yyyy in the French locale. RapportCommission parses the labels
	     * with this same pattern, so the two must change together.
	     */
	    private void updateLabel(TextView tv,Calendar myCalendar) {
	        String myFormat = "dd/MM/yyyy";
	        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
	       tv.setText(sdf.format(myCalendar.getTime()));
	    }
	   
	    RadioButton J,P;
	    /**
	     * Default chart prefix; onCreate replaces it with one built from configuration row 1.
	     */
	    String prefixUrlChart="http://192.168.2.15:8080/EVOUCHER_BACKOFFICE/canvasjs-1.9.6/examples/";
		/**
		 * Handles the confirm button: picks the report and period values and the chart page,
		 * checks both dates, then starts the background fetch. Global sales sends a null report
		 * type with a daily period. Otherwise amount or quantity, crossed with daily or periodic,
		 * selects one of four pages.
		 */
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_yes:
				

			{
				// Reset on every confirm because RapportCommission appends the query to it with
				// +=.
				urlChart="";
				String typeRapport,typePeriode; 
				if(vg.isChecked()){
					typeRapport=null;
					typePeriode=TAG_RAPPORT_QUOTIDIEN;
					urlChart=prefixUrlChart+"chiffreaffaireventepdvparprod/pdvcahich.jsp?";
					
				}else{
					// Any state other than CA checked counts as quantity, and any state other than
					// J checked counts as periodic.
					if(CA.isChecked()){
						typeRapport=TAG_RAPPORT_CA;
						if(J.isChecked()){
							typePeriode=TAG_RAPPORT_QUOTIDIEN;
							urlChart=prefixUrlChart+"chiffreaffaireventepdvparprod/hichpdvca.jsp?";
							
						}
						else{
							typePeriode=TAG_RAPPORT_PERIODIQUE;
							urlChart=prefixUrlChart+"chiffreaffaireventepdvparprod/hichca.jsp?";
							
						}	
					}
					else{
						typeRapport=TAG_RAPPORT_QUANTITE;
						if(J.isChecked()){
							typePeriode=TAG_RAPPORT_QUOTIDIEN;
							urlChart=prefixUrlChart+"chiffreaffaireventepdvparprod/hichpdvq.jsp?";
						}
						else{
							typePeriode=TAG_RAPPORT_PERIODIQUE;
							urlChart=prefixUrlChart+"chiffreaffaireventepdvparprod/hichq.jsp?";
						}	
					}
				}
				
				// Both date labels must be non-empty; the non-short-circuit | evaluates both
				// sides.
				if (dateDeb.getText().toString().equals("")|
						dateFin.getText().toString().equals("")){
					Toast.makeText(this, "Veuillez vérifier vos informations", Toast.LENGTH_LONG).show();
				}
				else{
					GetRapportCommission(this,dateDeb.getText().toString(),dateFin.getText().toString(),typeRapport,typePeriode);
				}
				
			}
			default:
				break;
			}
		}

		
		/**
		 * Runs RapportCommission off the UI thread behind a spinner that a touch outside cannot
		 * dismiss. The result string is ignored, and the spinner closes when the work returns.
		 */
		public void GetRapportCommission(final Activity ctx,final String DateDeb,final String DateFin,final String typeRapport,final String typePeriode)
		{
			class GetDataJSON extends AsyncTask<String, Void, String> { 
	      	     Context context;

	      	     public GetDataJSON(Context ctx)
	      	       {
	      	          context = ctx;
	      	       }

	      	     @Override
	      	     protected String doInBackground(String... params) {
	      	   	      
	      	   	       // Runs on the worker thread, which is why every UI change in
	      	   	       // RapportCommission goes through runOnUiThread.
	      	   	       RapportCommission(ctx,DateDeb,DateFin,typeRapport,typePeriode);	
	      	   	       return "OK";
	      	         }

	      	     @Override
	      	     protected void onPreExecute() {
	      	         dialogWait = new ProgressDialog(context);
	      	         dialogWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	      	         dialogWait.setMessage("Patientez...");
	      	         dialogWait.setIndeterminate(true);
	      	         dialogWait.setCanceledOnTouchOutside(false);
	      	         dialogWait.show();
	      	     }

	      	     @Override
	      	     protected void onPostExecute(String result) {
	      	    	 dialogWait.dismiss();
	      	     }

	      	    
	      	  }
			GetDataJSON G = new GetDataJSON(ctx);
			G.execute();
		}
		
		/**
		 * Reads vendor data from configuration row 1, checks connectivity, and builds the chart
		 * and report URLs. It then fetches the report, groups it into rapportVente and refreshes
		 * the list. It runs on the AsyncTask worker thread.
		 */
		public void RapportCommission(final Activity ctx,String DateDeb,String DateFin,String typeRapport,String typePeriode)
		{			
			
			
			DatabaseHelper db5 = new DatabaseHelper(this); 
		     con = db5.get_Configuration(1);
		     int NumSIM =  con.getID_TPE();
		     int Id_vendor = con.getID_COMMERCANT();
		     String nameVendor=con.getName_vendor();
		     db5.close();
		     
		     
	    	DatabaseHelper dba = new DatabaseHelper(ctx) ;
	    
	    	ConnectionDetector cd = new ConnectionDetector(ctx) ;
			// Without internet only a toast appears, and rapportVente and the list keep their
			// previous contents.
			if(cd.isConnectingToInternet(ctx)){
				// Relaxes the calling thread's policy so StrictMode does not block the network
				// calls made below.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		   	    StrictMode.setThreadPolicy(policy);
		   	    ConnectionDetector cn = new ConnectionDetector(ctx);
		   		// The report host comes from this resolution across both IPs and both DNS names,
		   		// unlike the chart prefix.
		   		String Adrr=cn.Get_adresse_binder(con.getIp1(), con.getIp2(),con.getDNS1(), con.getDNS2(),con.getPort1(), con.getPort2());
				Log.e("ADRESS BINDER" ,"############## ADRESSE IP RESOLU EST "+Adrr+"  #############");
				 String myFormat = "dd/MM/yyyy";
			        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
			        Date d1 = null;
			        Date d2 = null;
				     try {
						 // The dates are read again from the labels rather than from the DateDeb
						 // and DateFin arguments, which onClick fills with the same text. The
						 // labels hold the dd/MM/yyyy text written by updateLabel.
						 d1 = sdf.parse(dateDeb.getText().toString());
					     d2 = sdf.parse(dateFin.getText().toString());
					} catch (ParseException e2) {
						e2.printStackTrace();
					}
				     // The chart page gets the same dates rewritten in yyyy-MM-dd order.
				     myFormat = "yyyy-MM-dd";
				        sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
				       
				     
					// The vendor name is URI-encoded; dates in this form need no encoding.
					urlChart+="VendorName="+Uri.encode(nameVendor)+"&"+TAG_DATE_DEBUT+"="+(sdf.format(d1)).toString()+"&"+TAG_DATE_FIN+"="+(sdf.format(d2)).toString();
					
				     // The finished chart URL is stored with a synchronous commit before any chart
				     // screen can be opened.
				     prefs = PreferenceManager.getDefaultSharedPreferences(this);
				     editor = prefs.edit();
				     editor.putString("urlChart", urlChart);
				     editor.commit();
					Log.e("URL CHART",urlChart);
			        
				// The report request sends the dates exactly as the labels show them, in
				// dd/MM/yyyy. typeRapport and typePeriode go in as text, including null for global
				// or periodic choices.
				String url = "http://"+Adrr+"/front/Compared_report?" +"&"
						+TAG_ID_VENDOR+"="+Id_vendor
						+"&"+TAG_DATE_DEBUT+"="+dateDeb.getText().toString()
						+"&"+TAG_DATE_FIN+"="+dateFin.getText().toString()
						+"&"+TAG_TYPE_RAPPORT+"="+typeRapport
						+"&"+TAG_TYPE_PERIODE+"="+typePeriode;
				
			    Log.e("URL ", url.toString());
				
			   	    // The probe targets ip1:port1 with a 3 second timeout, even though the request
			   	    // goes to the resolved address.
			   	    if (isReachableByTcp(con.getIp1().toString(),Integer.valueOf(con.getPort1().toString()),3000)){
			   	    	try {
			   			    
							jParser = new JSONParser();
							ja = new JSONArray(jParser.getJSONFromUrl(url));
						    Log.e("RAPPORT : ", ja.toString());
											       // A fresh list replaces the old report before
											       // grouping, so an empty response leaves rapportVente
											       // empty and the chart buttons do nothing.
											       rapportVente=new ArrayList<JSONArray>();
												    int length = (ja.length());
												    if(length==0){
												    	
												    
												    }
												    else{
												 // Records with a product name are split per product.
												 // For example, ids A, B, A, C, B give
												 // ListeDesIdProduits [A, B, C] and groups [r0, r2],
												 // [r1, r4], [r3]. Each group keeps the server order
												 // of its records.
												 if(ja.getJSONObject(0).has(JSON_KEY_PRODUCT_NAME)){
												    	
												 	ListeDesIdProduits=getIdProductFromResultList(ja);ListeDesNomProduits=getNameProductFromResultList(ja);
											    LineDisplayedList=new boolean[ListeDesIdProduits.size()];
											    for (int j=0;j<ListeDesIdProduits.size();j++){
											    	LineDisplayedList[j]=true;
											    	JSONArray rapportProduit = new JSONArray();
											    	 for (int i=0;i<ja.length();i++){
											    		// Ids are matched by their string form, so a numeric
											    		// 5 and the text 5 land in the same group. All
											    		// records are scanned once per product.
											    		if (ja.getJSONObject(i).get(JSON_KEY_PRODUCT_ID).toString().equals(ListeDesIdProduits.get(j))){
											    			rapportProduit.put(ja.getJSONObject(i));
											    			
											    		}
											    	}
											    	
												 	rapportVente.add(rapportProduit);
												 }
												    	
												    	
												    }
												    	
												    else{
												    	
												    	// Without product names, all records form one group.
												    	// The name list holds a single 0 so it is non-empty
												    	// for the pie legend check.
												    	ListeDesNomProduits=new ArrayList();
												    	ListeDesNomProduits.add(0);
												    	LineDisplayedList=new boolean[]{true};
												    	JSONArray rapportProduit = new JSONArray();
												    	     for (int i=0;i<ja.length();i++){
												    		
												    			rapportProduit.put(ja.getJSONObject(i));
												    			
												    		
												    	}
											    	
												    	rapportVente.add(rapportProduit);
												    }
							   
			   	    }
			   	    // The list view shows every record ungrouped, in server order.
			   	    ArrayList JA_list_view = new ArrayList<JSONObject>();
		  		
		  		
						for (int k=0;k<ja.length();k++){
		  		     
							JA_list_view.add(ja.getJSONObject(k));
						}
				 
					
				    // An empty report skips this, so JSON_KEY, PREFIX and SUFFIX keep their values
				    // from the previous load.
				    if (rapportVente.size()!=0){
	    				if (rapportVente.get(0).getJSONObject(0).has(JSON_KEY_CA)){
	    					JSON_KEY=JSON_KEY_CA;
	    					PREFIX="Montant : ";SUFFIX=" DA";
	    				}
	    				else{
	    					JSON_KEY=JSON_KEY_QUANTITY;
	    					PREFIX="Quantité : ";SUFFIX="";
	    				}
	  
				    }
			    final DetailRapportVente_Adapter drva =  new DetailRapportVente_Adapter(ctx, JA_list_view,JSON_KEY,PREFIX,SUFFIX);
			    final ListView listView=(ListView)ctx.findViewById(R.id.listeRapportVente);
			    pasDeTransaction=(TextView) ctx.findViewById(R.id.BackTrans);
		    	// Both branches hide the chart container, set graphe to LISTE and close the
		    	// drawer. They differ only in whether the empty message or the list is visible.
		    	ctx.runOnUiThread(new Runnable() {
	  			
					@Override
					public void run() {
						listView.setAdapter(drva);
						
						if(JA_list_view.size()==0)
			    		{
							pasDeTransaction.setVisibility(View.VISIBLE);listView.setVisibility(View.INVISIBLE);
							FrameLayout fl = (FrameLayout)findViewById(R.id.container);
							fl.setVisibility(View.INVISIBLE);
				            graphe.setText("LISTE");
							drawerLayout.closeDrawer(Gravity.RIGHT);
			        			
			        	}
						else
			        		{pasDeTransaction.setVisibility(View.INVISIBLE);listView.setVisibility(View.VISIBLE);
			        		FrameLayout fl = (FrameLayout)findViewById(R.id.container);
			        		fl.setVisibility(View.INVISIBLE);
				            graphe.setText("LISTE");
			        		drawerLayout.closeDrawer(Gravity.RIGHT);
			        		}
					}
				});	
		    	ctx.runOnUiThread(new Runnable() {
		  			
					@Override
					public void run() {
						

			    		Toast.makeText(ctx, JA_list_view.size()+" item(s) trouvé(s) dans cet interval de temps", Toast.LENGTH_SHORT).show();
					}
				});	
			    
						     
						
						
		   	    } catch (JSONException e) {
		   				e.printStackTrace();
		   				// A response that is not a JSON array is reported. The body is then
		   				// fetched again as raw text, and its first character picks a more specific
		   				// message.
		   				ctx.runOnUiThread(new Runnable() {
			        		
			  			public void run() {
			  				Toast.makeText(ctx, "Erreur ,Serveur :", Toast.LENGTH_SHORT).show();}});
		   				Log.e(LOG, "########################### ERREUR PARSInG JSON ########################");
		   				String str = jParser.getstringOFromUrl(url);
		   				Log.e(LOG, "###########################  JSON STRING : "+str+"########################");
		   			    Log.e(LOG, "###########################  Req : "+Conf_url+"########################");
		   			       if (str != null && !str.isEmpty()){
		   			    	   char ch = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);
		   			    	   if(ch=='0'){
		   			    		   ctx.runOnUiThread(new Runnable() {
								         public void run() {
								        Toast.makeText(ctx, "Tpe inexistant" , Toast.LENGTH_SHORT).show(); }});
		   			    	   }
		   			       
		   			 if(ch=='1'){
		   				ctx.runOnUiThread(new Runnable() {
					         public void run() {
					        Toast.makeText(ctx, "Parametre faux" , Toast.LENGTH_SHORT).show(); }});}
		   				
		   			    	   }
			  			}
				    
				
			   	    
				}
			    else {
				    // Reached when the TCP probe fails.
				    ctx.runOnUiThread(new Runnable() {
				         public void run() {
				        Toast.makeText(ctx, "Connexion au serveur impossible, veuillez vérifier vos paramètres", Toast.LENGTH_SHORT).show(); }});}
            }
			else {
			ctx.runOnUiThread(new Runnable() {
	            public void run() {
			Toast.makeText(ctx, "Pas de connection Internet ,Merci de vous connecter." , Toast.LENGTH_LONG).show();
			}});}
				
		}
	
	/**
	 * Returns true only if a TCP connection to host:port opens within timeout milliseconds.
	 * Refused connections, timeouts and unresolvable hosts all throw IOException and give false.
	 */
	public static boolean isReachableByTcp(String host, int port, int timeout) {
	    try {
	        Socket socket = new Socket();
	        SocketAddress socketAddress = new InetSocketAddress(host, port);
	        socket.connect(socketAddress, timeout);
	        socket.close();
	        return true;
	    } catch (IOException e) {
	        return false;
	    }
	}
	
	
	
	
	
	
	public String typeTransaction(String typeTransactionFromSpinner){
		
		if (typeTransactionFromSpinner.equals("Tous") || typeTransactionFromSpinner.equals("Versements")) {}
		
				return ("");
	}
	
	
	@Override
	public void onBackPressed() {
	super.onBackPressed();
	Intent i = new Intent(getApplicationContext(),MainActivity.class);
	startActivity(i);
	finish();
	} 
	
	
	/**
	 * Distinct product names in first-seen order. Repeats are found with idExist's string
	 * comparison.
	 */
	public List getNameProductFromResultList(JSONArray ja){
		
			List product_name_list = new ArrayList();
			
			
			for (int i=0;i<ja.length();i++){
				
				String product_name = null;
				try {
					product_name = ja.getJSONObject(i).get(JSON_KEY_PRODUCT_NAME).toString();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(!idExist(product_name, product_name_list))product_name_list.add(product_name);
				
			}
		return product_name_list;
	}

		/**
		 * Linear scan comparing each element's string form with product_name; it stops at the
		 * first match.
		 */
		public boolean nameExist(String product_name ,List product_name_list){
	
		boolean z = false;
		
		for (int i=0;i<product_name_list.size();i++){
			if (product_name_list.get(i).toString().equals(product_name))
				{z=true;break;}
		}
		return z;
		
}
		/**
		 * Distinct ids in first-seen order. The position of each id fixes the order of groups in
		 * rapportVente and of flags in LineDisplayedList.
		 */
		public List getIdProductFromResultList(JSONArray ja){
			   
				List id_product_list = new ArrayList();
				
				
				for (int i=0;i<ja.length();i++){
					
					String id_product = null;
					try {
						id_product = ja.getJSONObject(i).get(JSON_KEY_PRODUCT_ID).toString();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!idExist(id_product, id_product_list))id_product_list.add(id_product);
					
				}
			return id_product_list;
		}
		
			/**
			 * Linear search, so building a list of n distinct ids costs about n²/2 comparisons.
			 */
			public boolean idExist(String id_product ,List id_product_list){
		
			boolean z = false;
			
			for (int i=0;i<id_product_list.size();i++){
				if (id_product_list.get(i).toString().equals(id_product))
					{z=true;break;}
			}
			return z;
			
	}
		/**
		 * If PmrtReceiver flagged a newly plugged printer, the flag is cleared before Statistique
		 * starts, so each flag set leads to one redirect.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (PmrtReceiver.printerJustPluged){
						
						Intent i = new Intent(getApplicationContext(),Statistique.class);
	           	PmrtReceiver.printerJustPluged=false;
	           	startActivity(i);}
			   }
		
	
}

/*
 * Collects a new delivery address (consignee name, mobile, postcode, province/city/region and
 * street detail), validates it, and has NetWorkActivity save it, then returns the saved address to
 * the caller. Every server exchange goes through NetWorkActivity started for a result, with
 * request codes 10 (provinces), 11 (cities of a province), 12 (regions of a city) and 13 (save).
 * onActivityResult acts only when the result code equals the request code. The lookups form a
 * chain: provinces load when the screen opens, picking a province requests its cities, and picking
 * a city requests its regions. The chosen ids live in fields shared by the spinner listeners and
 * the submit handler. The AddressInfo passed in is filled along the way and sent with the save
 * request.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;

import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.entity.AddressInfo;
import p.cn.entity.City;
import p.cn.entity.Province;
import p.cn.entity.Regon;

/**
 * 新的收货地址
 */
public class NewAddressActivity extends Activity
{

    /**
     * Tapping this view runs the validation chain and, if every check passes, starts the save
     * request.
     */
    private TextView add_tv; // 按钮 

    
    /**
     * Arrives under the "address" extra and gets the chosen province, city and region names and
     * the form values written into it. It is sent with the save request and then replaced by the
     * copy NetWorkActivity returns.
     */
    AddressInfo addressInfo;
    
    /** 收货人姓名编辑框 */
    private EditText personNameEditText;
    
    /** 收货人手机编辑框 */
    private EditText mobileEditText;
    
    /** 收货人邮政编码 */
    private EditText zarcodeEditText;
    
    /** 收货人地址 */
    private EditText detailAddressEditText;
    
    /** 省份选择框 */
    private Spinner provinceSpinner;
    
    /** 市区选择框 */
    private Spinner citySpinner;
    
    /** 区域选择框 */
    private Spinner regonSpinner;
    
    /** 地址类型选择框 */
    private CheckBox checkBox;
        
    /** 省份 */
    private String province;
    
    /** 市区 */
    private String city;
    
    /** 区域 */
    private String regon;

    /** 省份ID */
    private String provinceId;
    
    /** 市区ID */
    private String cityId;
    
    /** 区域ID */
    private String regonId;

    /** 省份集合 */
    private ArrayList<Province> provinceArrayList;
    
    /** 市区集合 */
    private ArrayList<City> cityArrayList;
    
    /** 区域集合 */
    private ArrayList<Regon> regonArrayList;
    
    /**
     * Spinner labels, index-aligned with the matching entity list, so one spinner position picks
     * both the shown name and its id.
     */
    private String [] provinces;
    private String [] cities;
    private String [] regons;
    
    /**
     * Each adapter is rebuilt every time its list arrives, replacing the previous spinner
     * contents.
     */
    private ArrayAdapter<String> provinceArrayAdapter;
    private ArrayAdapter<String> cityArrayAdapter;
    private ArrayAdapter<String> regonArrayAdapter;
    
    /**
     * 1 for an ordinary address, 2 while the check box is ticked; sent with the save request as
     * "addressType".
     */
    private int addressType = 1;
    
    /**
     * Both flags come from the launching intent: the first hides the selection row, the second
     * decides status.
     */
    private boolean hasSpecialAddress = false;
    private boolean hasDefaultAddress = false;
    
    private int status; // 状态(已有默认地址时为0, 否则为1)
    
    private Button back;

    /**
     * Reads the caller's extras before inflating the layout, wires the check box and the submit
     * handler, then queues the province request.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        addressInfo = (AddressInfo)getIntent().getSerializableExtra("address");
        hasSpecialAddress = getIntent().getBooleanExtra("hasSpecialAddress", false);
        hasDefaultAddress = getIntent().getBooleanExtra("hasDefaultAddress", false);
        // status is fixed here for the life of the screen: 0 when the caller already has a default
        // address, 1 otherwise.
        if(hasDefaultAddress)
        {
            status = 0;
        }
        else
        {
            status = 1;
        }
        Log.e("账户名", addressInfo.getDtn());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_address_edit);
        personNameEditText = (EditText)findViewById(R.id.new_address_person_name);
        mobileEditText = (EditText)findViewById(R.id.new_address_mobile);
        zarcodeEditText = (EditText)findViewById(R.id.new_address_zarcode);
        detailAddressEditText = (EditText)findViewById(R.id.new_address_address);
        View select_rl = findViewById(R.id.select_rl);
        TextView select_memo_tv = (TextView)findViewById(R.id.select_memo_tv);
        // When hasSpecialAddress is set, the select_rl row and its memo text are set to GONE, so
        // they also take no space in the layout.
        if(hasSpecialAddress)
        {
            select_rl.setVisibility(View.GONE);
            select_memo_tv.setVisibility(View.GONE);
        }
        else
        {
            select_rl.setVisibility(View.VISIBLE);
            select_memo_tv.setVisibility(View.VISIBLE);
        }
        provinceSpinner = (Spinner)findViewById(R.id.province_spinner);
        citySpinner = (Spinner)findViewById(R.id.city_spinner);
        regonSpinner = (Spinner)findViewById(R.id.regon_spinner);
        add_tv = (TextView)findViewById(R.id.add_tv);
        checkBox = (CheckBox)findViewById(R.id.check_box);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    addressType = 2;
                }
                else
                {
                    addressType = 1;
                }
            }
            
        });
        
        add_tv.setOnClickListener(new View.OnClickListener()
        {
            
            public void onClick(View v)
            {
                String personName = personNameEditText.getText().toString();
                // Checks run in the order name, mobile, postcode, province, city, region, detail
                // address. The first failure shows one toast and stops, so the user fixes fields
                // one at a time.
                if(personName != null && !personName.trim().equals(""))
                {
                    String mobile = mobileEditText.getText().toString();
                    if(mobile != null && !mobile.trim().equals(""))
                    {
                        // The length is taken from the untrimmed text, so surrounding spaces
                        // count: "1380013800 " has 11 characters and passes. Only the length is
                        // checked, not whether the characters are digits.
                        if(mobile.length() != 11)
                        {
                            Toast.makeText(getApplicationContext(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            String zarcode = zarcodeEditText.getText().toString();
                            if(zarcode != null && !zarcode.trim().equals(""))
                            {
                                // Same rule as the mobile: exactly 6 characters, counted before
                                // trimming.
                                if(zarcode.length() != 6)
                                {
                                    Toast.makeText(getApplicationContext(), "邮政编码格式不正确", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    // The ids are null until a spinner item is chosen and are
                                    // reset to null when a higher level changes. These checks
                                    // therefore also catch a province that was changed without a
                                    // new city or region being picked.
                                    if(provinceId == null)
                                    {
                                        Toast.makeText(getApplicationContext(), "请选择省份", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        if(cityId == null)
                                        {
                                            Toast.makeText(getApplicationContext(), "请选择市区", Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {
                                            if(regonId == null)
                                            {
                                                Toast.makeText(getApplicationContext(), "请选择区域", Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                            {
                                                String detailAddress = detailAddressEditText.getText().toString();
                                                if(detailAddress != null && !detailAddress.trim().equals(""))
                                                {
                                                    // The body is built by hand: ids go between plain
                                                    // quotes without escaping, while user text goes
                                                    // through JSONObject.quote, which adds the quotes
                                                    // and escapes special characters. With ids 1, 2, 3
                                                    // the result starts
                                                    // {"Provinceid":"1","Cityid":"2","Regionid":"3", and
                                                    // a name a"b becomes "a\"b".
                                                    StringBuffer addressStringBuffer = new StringBuffer();
                                                    addressStringBuffer.append("{\"Provinceid\":");
                                                    addressStringBuffer.append("\"" + provinceId + "\"");
                                                    addressStringBuffer.append(",\"Cityid\":");
                                                    addressStringBuffer.append("\"" + cityId + "\"");
                                                    addressStringBuffer.append(",\"Regionid\":");
                                                    addressStringBuffer.append("\"" + regonId + "\"");
                                                    addressStringBuffer.append(",\"Address\":");
                                                    addressStringBuffer.append(JSONObject.quote(detailAddress));
                                                    addressStringBuffer.append(",\"Postcode\":");
                                                    addressStringBuffer.append(JSONObject.quote(zarcode));
                                                    addressStringBuffer.append(",\"Consigneename\":");
                                                    addressStringBuffer.append(JSONObject.quote(personName));
                                                    addressStringBuffer.append(",\"Mobile\":");
                                                    addressStringBuffer.append(JSONObject.quote(mobile) + "}");
                                                    addressInfo.setNewAddressJson(addressStringBuffer.toString());
                                                    addressInfo.setPersonName(personName);
                                                    addressInfo.setAddress(detailAddress);
                                                    addressInfo.setMobile(mobile);
                                                    addressInfo.setPostCode(zarcode);
                                                    // NetWorkActivity must answer with result code 13
                                                    // for getNewAddress to run. status and addressType
                                                    // travel as separate extras beside the JSON.
                                                    Intent intent = new Intent(NewAddressActivity.this, NetWorkActivity.class);
                                                    intent.putExtra("address", addressInfo);
                                                    intent.putExtra("addressType", addressType);
                                                    intent.putExtra("status", status);
                                                    intent.putExtra("requestCode", 13);
                                                    startActivityForResult(intent, 13);
                                                }
                                                else
                                                {
                                                    Toast.makeText(getApplicationContext(), "详细地址", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            
                                        }
                                        
                                    }
                                }
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "请输入邮政编码", Toast.LENGTH_SHORT).show();
                            }
                            
                            
                        }
                        
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "请输入收货人姓名", Toast.LENGTH_SHORT).show();
                }
                
            }
        });
        // Posting to a Handler on the main thread runs the province request after onCreate
        // returns, rather than in the middle of it.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(NewAddressActivity.this, NetWorkActivity.class);
                intent.putExtra("requestCode", 10);
                startActivityForResult(intent, 10);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match. A result with any other code, including a cancelled one, is
        // ignored, and the spinners stay as they were.
        if(requestCode == 10 && resultCode == 10)
        {
            getProvinces(data);
        }
        else if(requestCode == 11 && resultCode == 11)
        {
            getCities(data);
        }
        else if(requestCode == 12 && resultCode == 12)
        {
            getRegons(data);
        }
        else if(requestCode == 13 && resultCode == 13)
        {
            getNewAddress(data);
        }
    }
    
    /**
     * Expects a "province" extra holding JSON such as
     * {"Success":true,"CityList":[{"CityId":..,"CityName":..}]}; the list key is CityList at every
     * level of the chain.
     */
    private void getProvinces(Intent data)
    {
        String provincesString = data.getStringExtra("province");
        try
        {
            JSONObject provincesObject = new JSONObject(provincesString);
            // When Success is false nothing changes. When parsing fails, the JSONException is only
            // printed, and the spinner keeps its earlier content.
            if(provincesObject.getBoolean("Success"))
            {
                // The list is read with getString and parsed again, so it works whether the server
                // sends an array or a string that contains one.
                String provinceList = provincesObject.getString("CityList");
                JSONArray provinceJSONArray = new JSONArray(provinceList);
                int length = provinceJSONArray.length();
                provinceArrayList = new ArrayList<Province>();
                provinces = new String [length];
                // Names go into provinces and entities into provinceArrayList at the same index i,
                // which the listener relies on.
                for(int i = 0; i < length; i++)
                {
                    JSONObject provincesObject1 = provinceJSONArray.getJSONObject(i);
                    Province province = new Province();
                    province.setId(provincesObject1.getString("CityId"));
                    province.setName(provincesObject1.getString("CityName"));
                    provinces[i] = provincesObject1.getString("CityName");
                    provinceArrayList.add(province);
                }
                provinceArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, provinces);
                provinceArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                provinceSpinner.setAdapter(provinceArrayAdapter);
                provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The size guard keeps get(position) from failing on an empty list.
                        if(!(provinceArrayList == null || provinceArrayList.size() == 0))
                        {
                            addressInfo.setProvince(provinces[position]);
                            provinceId = provinceArrayList.get(position).getId();
                            // Clearing the lower ids makes the submit checks fail until the new
                            // province's city and region lists arrive and are picked. Meanwhile
                            // the city and region spinners still show their previous items.
                            cityId = null;
                            regonId = null;
                            // Each selection starts a new NetWorkActivity, and its reply reaches
                            // getCities through request code 11.
                            Intent intent = new Intent(NewAddressActivity.this, NetWorkActivity.class);
                            intent.putExtra("requestCode", 11);
                            intent.putExtra("provinceId", provinceArrayList.get(position).getId());
                            startActivityForResult(intent, 11);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent)
                    {
                        
                    }
                    
                });
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Mirrors getProvinces for the "city" extra; each reply replaces the whole city list.
     */
    private void getCities(Intent data)
    {
        String cityString = data.getStringExtra("city");
        try
        {
            JSONObject cityObject = new JSONObject(cityString);
            if(cityObject.getBoolean("Success"))
            {
                String cityList = cityObject.getString("CityList");
                JSONArray cityJSONArray = new JSONArray(cityList);
                int length = cityJSONArray.length();
                cityArrayList = new ArrayList<City>();
                cities = new String [length];
                for(int i = 0; i < length; i++)
                {
                    JSONObject cityObject1 = cityJSONArray.getJSONObject(i);
                    City city = new City();
                    city.setId(cityObject1.getString("CityId"));
                    city.setName(cityObject1.getString("CityName"));
                    cities[i] = cityObject1.getString("CityName");
                    cityArrayList.add(city);
                }
                cityArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, cities);
                cityArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                citySpinner.setAdapter(cityArrayAdapter);
                citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        if(!(cityArrayList == null || cityArrayList.size() == 0))
                        {
                            // A new city invalidates only the region id; the province id stays.
                            cityId = cityArrayList.get(position).getId();
                            addressInfo.setCity(cities[position]);
                            regonId = null;
                            Intent intent = new Intent(NewAddressActivity.this, NetWorkActivity.class);
                            intent.putExtra("requestCode", 12);
                            intent.putExtra("cityId", cityArrayList.get(position).getId());
                            startActivityForResult(intent, 12);
                        }
                        
                    }

                    public void onNothingSelected(AdapterView<?> parent)
                    {
                       
                    }
                    
                });
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Third level of the chain, read from the "regon" extra. It ends the lookups, so its listener
     * only records the id and name.
     */
    private void getRegons(Intent data)
    {
        String regonString = data.getStringExtra("regon");
        try
        {
            JSONObject regonObject = new JSONObject(regonString);
            if(regonObject.getBoolean("Success"))
            {
                String cityList = regonObject.getString("CityList");
                JSONArray regonJSONArray = new JSONArray(cityList);
                int length = regonJSONArray.length();
                regonArrayList = new ArrayList<Regon>();
                regons = new String [length];
                for(int i = 0; i < length; i++)
                {
                    JSONObject regonObject1 = regonJSONArray.getJSONObject(i);
                    Regon regon = new Regon();
                    regon.setId(regonObject1.getString("CityId"));
                    regon.setName(regonObject1.getString("CityName"));
                    regons[i] = regonObject1.getString("CityName");
                    regonArrayList.add(regon);
                }
                regonArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, regons);
                regonArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                regonSpinner.setAdapter(regonArrayAdapter);
                regonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        if(!(regonArrayList == null || regonArrayList.size() == 0))
                        {
                            // Once set, regonId satisfies the last spinner check in the submit
                            // handler.
                            regonId = regonArrayList.get(position).getId();
                            addressInfo.setRegion(regons[position]);
                        }
                        
                    }

                    public void onNothingSelected(AdapterView<?> parent)
                    {
                       
                    }
                    
                });
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Takes the "newAddress" extra as the current AddressInfo and parses its getJson text. On
     * success it stores ConsigneeId as the person id, puts the object back on the launching intent
     * and finishes with result code 13.
     */
    private void getNewAddress(Intent data)
    {
        addressInfo = (AddressInfo)data.getSerializableExtra("newAddress");
        try
        {
            JSONObject newAddressJSONObject = new JSONObject(addressInfo.getJson());
            if(newAddressJSONObject.getBoolean("Success"))
            {
                addressInfo.setPersonId(newAddressJSONObject.getInt("ConsigneeId"));
                // Reusing getIntent() sends the caller's own extras back along with newAddress.
                Intent intent = getIntent();
                intent.putExtra("newAddress", addressInfo);
                setResult(13, intent);
                finish();
            }
            else
            {
                // On failure the server's Message is shown and the screen stays open, so the user
                // can edit the form and submit again.
                Toast.makeText(getApplicationContext(), newAddressJSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Finishing without setResult leaves the default RESULT_CANCELED, so the caller gets no new
     * address.
     */
    public void onBackPressed()
    {
        finish();
    }
}

/*
 * Turns response body strings into model objects with org.json, using one static method per
 * response shape. Each method starts from an empty or default result, reads fields with the
 * throwing getters, and wraps everything in a catch-all, so bad input never throws out of here.
 * Instead it returns whatever was built before the first failure. For single objects, the setters
 * run only after every field is read, so a failure leaves the object at its defaults; for lists,
 * entries parsed before the failing one are kept. Most bodies share a top-level code, msg and data
 * layout.
 */
package com.obbefen.iot.access.api;

import com.obbefen.iot.access.BaseMsg;
import com.obbefen.iot.access.LoginResult;
import com.obbefen.iot.access.User;
import com.obbefen.iot.access.area.Area;
import com.obbefen.iot.access.area.House;
import com.obbefen.iot.access.person.FaceResult;
import com.obbefen.iot.access.person.Person;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("All")
public class ResponseParser {

    /**
     * Both code and msg must be present. If msg is missing, code is not set either, because both
     * setters run after both reads.
     */
    public static BaseMsg parseBaseMsg(String data) {
        BaseMsg msg = new BaseMsg();
        try {
            JSONObject dataJson = new JSONObject(data);
            int code = dataJson.getInt("code");
            String json_message = dataJson.getString("msg");
            msg.setCode(code);
            msg.setMessage(json_message);
        } catch (Exception ex) {}
        return msg;
    }

    /**
     * When data is absent, token and the two tx fields stay null. If data exists but lacks token,
     * identifier or usersig, the exception skips every setter, so code and message stay unset too.
     * For example, data holding only token gives a LoginResult with nothing set.
     */
    public static LoginResult parseLoginResult(String responseBody) {
        LoginResult result = new LoginResult();
        try {
            JSONObject dataJson = new JSONObject(responseBody);
            int code = dataJson.getInt("code");
            String json_message = dataJson.getString("msg");

            String json_token = null;
            String json_txUserId = null;
            String json_txUserSig = null;

            JSONObject data = dataJson.optJSONObject("data");
            if (data != null) {
                json_token = data.getString("token");
                json_txUserId = data.getString("identifier");
                json_txUserSig = data.getString("usersig");
            }

            result.setCode(code);
            result.setMessage(json_message);
            result.setToken(json_token);
            result.setTxUserId(json_txUserId);
            result.setTxUserSig(json_txUserSig);
        } catch (Exception ex) {}
        return result;
    }

    /**
     * The values of code and msg are discarded, but both keys are still required. If the data
     * array is missing, deviceList is null, the loop throws, and the catch returns the empty list.
     * The online field is stored as the device state.
     */
    public static List<com.obbefen.iot.access.device.Device2> parseDevices(String data) {
        List<com.obbefen.iot.access.device.Device2> devices = new ArrayList<>();
        try {
            JSONObject dataJson = new JSONObject(data);
            int code = dataJson.getInt("code");
            String json_message = dataJson.getString("msg");
            JSONArray deviceList = dataJson.optJSONArray("data");
            // If element 2 of 3 lacks name, element 1 is kept and the rest are dropped, because
            // the loop ends in the catch.
            for (int i = 0; i < deviceList.length(); i++) {
                JSONObject device = deviceList.getJSONObject(i);
                long json_id = device.getLong("id");
                String json_name = device.getString("name");
                int json_state = device.getInt("online");

                com.obbefen.iot.access.device.Device2 device2 = new com.obbefen.iot.access.device.Device2();
                device2.setId(json_id);
                device2.setName(json_name);
                device2.setState(json_state);

                devices.add(device2);
            }
        } catch (Exception ex) {}

        return devices;
    }

    /**
     * This parser skips code and msg and requires data through getJSONArray, so a missing array
     * gives an empty list.
     */
    public static List<Area> parseAreas(String data) {
        List<Area> areas = new ArrayList<>();
        try {
            JSONObject dataJson = new JSONObject(data);
            JSONArray areaList = dataJson.getJSONArray("data");
            for (int i = 0; i < areaList.length(); i++) {
                JSONObject areaJson = areaList.getJSONObject(i);
                long json_areaId = areaJson.getLong("areaId");
                String json_areaName = areaJson.getString("areaName");
                String json_projectId = areaJson.getString("projectId");
                areas.add(new Area(json_areaId, json_areaName, json_projectId));
            }
        } catch (Exception ex) {}
        return areas;
    }

    /**
     * Each house gets a new Area built from the flat areaId, areaName and projectId fields, so
     * houses in the same area never share an Area instance.
     */
    public static List<House> parseHouses(String data) {
        List<House> houses = new ArrayList<>();
        try {
            JSONObject dataJson = new JSONObject(data);
            int code = dataJson.getInt("code");
            String json_message = dataJson.getString("msg");
            JSONArray houseList = dataJson.optJSONArray("data");
            if (houseList != null) {
                for (int i = 0; i < houseList.length(); i++) {
                    JSONObject houseJson = houseList.getJSONObject(i);
                    long json_id = houseJson.getLong("id");
                    String json_name = houseJson.getString("name");
                    String json_fullname = houseJson.getString("fullname");
                    long json_areaId = houseJson.getLong("areaId");
                    String json_areaName = houseJson.getString("areaName");
                    String json_projectId = houseJson.getString("projectId");

                    Area area = new Area(json_areaId, json_areaName, json_projectId);
                    House house = new House();
                    house.setId(json_id);
                    house.setName(json_name);
                    house.setFullName(json_fullname);
                    house.setArea(area);

                    houses.add(house);
                }
            }
        } catch (Exception ex) {}
        return houses;
    }

    /**
     * Returns null, not an empty Person, when data is absent, when code or msg is missing, or when
     * any field read fails. The Person is created only after all five fields are read.
     */
    public static Person parsePerson(String text) {
        Person person = null;
        try {
            JSONObject dataJson = new JSONObject(text);
            int code = dataJson.getInt("code");
            String json_message = dataJson.getString("msg");

            JSONObject personJson = dataJson.optJSONObject("data");
            if (personJson == null) return person;

            long json_id = personJson.getLong("id");
            String json_customerName = personJson.getString("customerName");
            String json_cellphone = personJson.getString("cellphone");
            String json_pic = personJson.getString("pic");
            // sex becomes the gender int and pic becomes the face path.
            int json_sex = personJson.getInt("sex");
            person = new Person();
            person.setId(json_id);
            person.setName(json_customerName);
            person.setCellphone(json_cellphone);
            person.setFacePath(json_pic);
            person.setGender(json_sex);
        } catch(Exception ex) {}
        return person;
    }

    /**
     * Maps each element the same way parsePerson does. A missing data array gives an empty list,
     * and a bad element stops the loop while keeping earlier entries.
     */
    public static List<Person> parsePersons(String text) {
        List<Person> persons = new ArrayList<>();
        try {
            JSONObject dataJson = new JSONObject(text);
            int code = dataJson.getInt("code");
            String json_message = dataJson.getString("msg");
            JSONArray onePeopleInfoList = dataJson.optJSONArray("data");
            if (onePeopleInfoList != null) {
                for (int i = 0; i < onePeopleInfoList.length(); i++) {
                    JSONObject onePeopleInfoJson = onePeopleInfoList.getJSONObject(i);
                    long json_id = onePeopleInfoJson.getLong("id");
                    String json_customerName = onePeopleInfoJson.getString("customerName");
                    String json_cellphone = onePeopleInfoJson.getString("cellphone");
                    String json_pic = onePeopleInfoJson.getString("pic");
                    int json_sex = onePeopleInfoJson.getInt("sex");

                    Person onePeopleInfo = new Person();
                    onePeopleInfo.setId(json_id);
                    onePeopleInfo.setName(json_customerName);
                    onePeopleInfo.setCellphone(json_cellphone);
                    onePeopleInfo.setFacePath(json_pic);
                    onePeopleInfo.setGender(json_sex);
                    persons.add(onePeopleInfo);
                }
            }
        } catch (Exception ex) { }
        return persons;
    }

    /**
     * When data is missing, the face path stays empty and code and message are still set. If data
     * exists without pic, nothing is set.
     */
    public static FaceResult parseFaceResult(String text) {
        FaceResult faceInfo = new FaceResult();
        try {
            JSONObject dataJson = new JSONObject(text);
            int code = dataJson.getInt("code");
            String json_message = dataJson.getString("msg");
            JSONObject faceInfoJson = dataJson.optJSONObject("data");
            String json_facePath = "";
            if (faceInfoJson != null) {
                json_facePath = faceInfoJson.getString("pic");
            }
            faceInfo.setCode(code);
            faceInfo.setMessage(json_message);
            faceInfo.setFacePath(json_facePath);
        } catch (Exception ex) {}
        return faceInfo;
    }

    /**
     * Maps tcaccount to the user's tx id. Code and msg are not read, so each entry needs only data
     * and its three fields.
     */
    public static List<User> parseUsers(String data) {
        List<User> users = new ArrayList<>();
        try {
            JSONObject dataJson = new JSONObject(data);
            JSONArray personList = dataJson.getJSONArray("data");
            int len = personList.length();
            for (int i = 0; i < len; i++) {
                JSONObject userJson = personList.getJSONObject(i);
                long json_id = userJson.getLong("id");
                String json_userName = userJson.getString("userName");
                String json_tcaccount = userJson.getString("tcaccount");

                User person = new User();
                person.setId(json_id);
                person.setUserName(json_userName);
                person.setTxUserId(json_tcaccount);
                users.add(person);
            }
        } catch (Exception ex) {}
        return users;
    }

}

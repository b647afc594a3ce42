package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Train and air tickets: stations, trains and flights by route and day with their free seats, the
 * user's passengers, orders (stored, listed by month or all), paying from the travel balance
 * (svBalance) after the pay password check, cancelling an unpaid train order.
 */
class TravelOps {

	// The seat types TrainOrderDateActivity sends, by number
	private static final String[] SEATS = { "", "无座", "硬座", "软座", "硬卧", "软卧", "高级卧铺", "二等软座", "一等软座",
			"特等座", "商务座" };
	// Airport and fuel charge per passenger, as the booking screen shows it; insurance 20 per passenger
	private static final int AIR_TAX = 50;
	private static final int AIR_INSURANCE = 20;
	private static final int PAGE = 5;

	static void register() {
		Server.soap("GetRailwayCityList", p -> {
			List<JsonObject> stations = sorted(Data.list("stations"), "CityKeyWord", false);
			return Data.json("Success", true, "RailwayCityList", stations);
		});
		// Trains run daily; none for days gone by.
		Server.soap("QueryTrains", p -> {
			String date = day(p.get("time"));
			JsonArray trains = new JsonArray();
			for (JsonElement e : Data.list("trains")) {
				JsonObject t = e.getAsJsonObject();
				if (date.compareTo(today()) >= 0 && is(t, "StartCity", p.get("departureTv"))
						&& is(t, "EndCity", p.get("destinationTv"))) {
					JsonObject train = t.deepCopy();
					JsonArray seats = new JsonArray();
					for (JsonElement s : train.remove("Seats").getAsJsonArray()) {
						JsonObject seat = s.getAsJsonObject();
						seats.add(Data.object("SeatName", seat.get("SeatName"), "SeatPrice", seat.get("SeatPrice"),
								"RemainTicket", String.valueOf(trainSeatsLeft(t, date, seat))));
					}
					train.add("SeatTicketInfoList", seats);
					trains.add(train);
				}
			}
			return Data.json("IsSuccess", true, "Trains", trains);
		});
		Server.soap("GetPassengers", p -> {
			JsonArray data = new JsonArray();
			for (JsonElement e : Data.list("passengers")) {
				if (is(e.getAsJsonObject(), "dtn", p.get("dtn"))) {
					data.add(e);
				}
			}
			return Data.json("IsSuccess", true, "Data", data);
		});
		Server.soap("ConfirmTrainOrder", p -> {
			JsonObject order = JsonParser.parseString(p.get("orderData")).getAsJsonObject();
			JsonObject t = order.getAsJsonObject("Train");
			JsonArray pas = order.getAsJsonArray("Pas");
			String date = day(t.get("Date").getAsString());
			JsonObject train = null, seat = null;
			for (JsonElement e : Data.list("trains")) {
				JsonObject candidate = e.getAsJsonObject();
				if (is(candidate, "TrainCode", t.get("Num").getAsString())
						&& is(candidate, "StartCity", t.get("From").getAsString())
						&& is(candidate, "EndCity", t.get("To").getAsString())) {
					train = candidate;
				}
			}
			if (train != null && pas.size() > 0) {
				String seatName = SEATS[pas.get(0).getAsJsonObject().get("SeatType").getAsInt()];
				for (JsonElement s : train.getAsJsonArray("Seats")) {
					if (is(s.getAsJsonObject(), "SeatName", seatName)) {
						seat = s.getAsJsonObject();
					}
				}
			}
			if (Data.user(p.get("dtn")) == null || seat == null || date.compareTo(today()) < 0) {
				return Data.json("IsSuccess", false, "ErrorMsg", "没有这个车次或席别");
			}
			if (trainSeatsLeft(train, date, seat) < pas.size()) {
				return Data.json("IsSuccess", false, "ErrorMsg", "余票不足");
			}
			JsonArray passengers = new JsonArray();
			for (JsonElement e : pas) {
				String no = e.getAsJsonObject().get("PwkNo").getAsString();
				JsonObject known = Data.find("passengers", "PwkNo", no);
				passengers.add(Data.object("UserName", e.getAsJsonObject().get("Name"), "PwkNo", no, "PwkType",
						known == null ? 1 : known.get("PwkType").getAsInt()));
			}
			double amount = seat.get("SeatPrice").getAsDouble() * pas.size();
			String id = "T" + now("yyyyMMdd") + String.format("%04d", Data.list("trainOrders").size() + 1);
			Data.list("trainOrders").add(Data.object("OrderId", id, "dtn", p.get("dtn"), "TrainCode",
					train.get("TrainCode"), "StartCity", train.get("StartCity"), "EndCity", train.get("EndCity"),
					"Date", date, "StartTime", date + " " + train.get("StartTime").getAsString(), "CreateTime",
					now("yyyy-MM-dd HH:mm:ss"), "ContactTel", order.getAsJsonObject("Contact").get("Mobile"),
					"Amount", amount, "Status", 0, "SeatName", seat.get("SeatName"), "Pas", passengers));
			return Data.json("IsSuccess", true, "OrderID", id, "Amount", amount, "ErrorMsg", "");
		});
		// The month tabs: startTime..endTime ("yyyyMM", both included; an empty start has no lower
		// bound), newest first, PAGE orders a page.
		Server.soap("GetTrainOrders", p -> {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject order : sorted(Data.list("trainOrders"), "CreateTime", true)) {
				String month = order.get("CreateTime").getAsString().substring(0, 7).replace("-", "");
				if (is(order, "dtn", p.get("dtn")) && month.compareTo(p.get("startTime")) >= 0
						&& month.compareTo(p.get("endTime")) <= 0) {
					mine.add(order);
				}
			}
			int from = Math.min(mine.size(), (Math.max(p.getInt("index"), 1) - 1) * PAGE);
			return Data.json("IsSuccess", true, "List", mine.subList(from, Math.min(mine.size(), from + PAGE)));
		});
		Server.soap("CancelTrainOrder", p -> {
			JsonObject order = Data.find("trainOrders", "OrderId", p.get("orderId"));
			if (order == null || !is(order, "dtn", p.get("dtn")) || order.get("Status").getAsInt() != 0) {
				return Data.json("IsSuccess", false, "ErrorMsg", "订单不能取消");
			}
			order.addProperty("Status", 3);
			return Data.json("IsSuccess", true, "ErrorMsg", "");
		});
		Server.soap("GetTravelBalance", p -> Data.json("SvBalance", Data.user(p.get("dtn")).get("svBalance")));
		Server.http("/appservice.asmx/PayOrderForTrain", p -> {
			String refused = pay(Data.user(p.get("dtn")), Data.find("trainOrders", "OrderId", p.get("orderID")),
					p.get("payPwd"));
			return Server.xmlString(Data.json("Success", refused == null, "Message", refused == null ? "支付成功" : refused));
		});

		// Flights fly daily. A search lists each flight with its cheapest cabin; SearchMoreCabin all of
		// its cabins. FileName is "flight_date", PlatOth "flight|cabin code|date".
		Server.http("/air/Search", p -> {
			String date = day(p.get("DepDate"));
			JsonArray flights = new JsonArray();
			for (JsonElement e : Data.list("flights")) {
				JsonObject f = e.getAsJsonObject();
				if (date.compareTo(today()) >= 0 && is(f, "DepartCity", p.get("DepCity"))
						&& is(f, "ArrivalCity", p.get("ArrCity"))) {
					JsonArray cabins = cabins(f, date);
					JsonObject flight = flight(f, date, new JsonArray());
					flight.getAsJsonArray("CabinDatas").add(cabins.get(0));
					flight.addProperty("haseMore", cabins.size() > 1 ? 1 : 0);
					flights.add(flight);
				}
			}
			return Data.json("Result", flights.size() > 0, "FlightDatas", flights);
		});
		Server.http("/air/SearchMoreCabin", p -> {
			String[] fn = p.get("Fn").split("_");
			JsonObject f = Data.find("flights", "FlightNo", fn[0]);
			if (f == null || fn.length < 2) {
				return Data.json("Result", false);
			}
			JsonArray flights = new JsonArray();
			flights.add(flight(f, fn[1], cabins(f, fn[1])));
			return Data.json("Result", true, "FlightDatas", flights);
		});
		Server.http("/air/Order", p -> {
			String[] plat = p.get("PlatOth").split("\\|");
			JsonObject f = Data.find("flights", "FlightNo", plat[0]);
			JsonObject cabin = null;
			for (JsonElement e : f == null || plat.length < 3 ? new JsonArray() : f.getAsJsonArray("Cabins")) {
				if (is(e.getAsJsonObject(), "Code", plat[1])) {
					cabin = e.getAsJsonObject();
				}
			}
			JsonArray persons = JsonParser.parseString(p.get("Passengers")).getAsJsonArray();
			if (Data.user(p.get("dtn")) == null || cabin == null || persons.size() == 0) {
				return Data.json("Result", false, "Message", "没有这个舱位");
			}
			if (airSeatsLeft(f, cabin, plat[2]) < persons.size()) {
				return Data.json("Result", false, "Message", "余票不足");
			}
			int insurance = p.getInt("Insurance") > 0 ? AIR_INSURANCE : 0;
			double amount = (cabin.get("Price").getAsDouble() + AIR_TAX + insurance) * persons.size();
			StringBuilder names = new StringBuilder();
			for (JsonElement e : persons) {
				names.append(names.length() == 0 ? "" : "、").append(e.getAsJsonObject().get("UserName").getAsString());
			}
			String no = "A" + now("yyyyMMdd") + String.format("%04d", Data.list("airOrders").size() + 1);
			Data.list("airOrders").add(Data.object("OrderNo", no, "dtn", p.get("dtn"), "FlightNo", f.get("FlightNo"),
					"AirwaysName", f.get("AirwaysName"), "DepartCity", f.get("DepartCity"), "ArrivalCity",
					f.get("ArrivalCity"), "Date", plat[2], "DepartTime", plat[2] + " " + f.get("DepartTime").getAsString(),
					"CabinName", cabin.get("CabinName"), "Code", plat[1], "Insurance", insurance, "Tel", p.get("Tel"), "Invoice", p.getInt("Invoice"), "ConsigneeId", p.getInt("ConsigneeId"),
					"Names", names.toString(), "Passengers", persons, "Amount", amount, "Status", 0, "CreateTime",
					now("yyyy-MM-dd HH:mm:ss")));
			return Data.json("Result", true, "OrderNo", no, "Amount", amount, "Message", "");
		});
		Server.http("/air/Pay", p -> {
			String refused = pay(Data.user(p.get("dtn")), Data.find("airOrders", "OrderNo", p.get("OrderNo")),
					p.get("PayPwd"));
			return Data.json("Result", refused == null, "Message", refused == null ? "支付成功" : refused);
		});
		Server.http("/air/Orders", p -> {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject order : sorted(Data.list("airOrders"), "CreateTime", true)) {
				if (is(order, "dtn", p.get("dtn"))) {
					mine.add(order);
				}
			}
			return Data.json("Result", true, "Orders", mine);
		});
	}

	/** Pays the user's unpaid order from the travel balance; the refusal, or null when paid. */
	private static String pay(JsonObject user, JsonObject order, String password) {
		if (user == null || order == null || !is(order, "dtn", user.get("dtn").getAsString())) {
			return "订单不存在";
		}
		if (order.get("Status").getAsInt() != 0) {
			return "订单已支付或已取消";
		}
		if (!PayPassword.matches(user, password)) {
			return "支付密码错误";
		}
		double balance = user.get("svBalance").getAsDouble();
		double amount = order.get("Amount").getAsDouble();
		if (balance < amount) {
			return "差旅余额不足";
		}
		user.addProperty("svBalance", balance - amount);
		order.addProperty("Status", 1);
		return null;
	}

	/** A seat type's count less the tickets of the train's live orders on that day. */
	private static int trainSeatsLeft(JsonObject train, String date, JsonObject seat) {
		int left = seat.get("Count").getAsInt();
		for (JsonElement e : Data.list("trainOrders")) {
			JsonObject o = e.getAsJsonObject();
			if (is(o, "TrainCode", train.get("TrainCode").getAsString()) && is(o, "Date", date)
					&& is(o, "SeatName", seat.get("SeatName").getAsString()) && o.get("Status").getAsInt() != 3) {
				left -= o.getAsJsonArray("Pas").size();
			}
		}
		return left;
	}

	private static int airSeatsLeft(JsonObject flight, JsonObject cabin, String date) {
		int left = cabin.get("Seats").getAsInt();
		for (JsonElement e : Data.list("airOrders")) {
			JsonObject o = e.getAsJsonObject();
			if (is(o, "FlightNo", flight.get("FlightNo").getAsString()) && is(o, "Date", date)
					&& is(o, "Code", cabin.get("Code").getAsString()) && o.get("Status").getAsInt() != 3) {
				left -= o.getAsJsonArray("Passengers").size();
			}
		}
		return left;
	}

	/** A flight on a day, as FlightData. */
	private static JsonObject flight(JsonObject f, String date, JsonArray cabins) {
		return Data.object("FlightNo", f.get("FlightNo"), "AirwaysName", f.get("AirwaysName"), "FlightModel",
				f.get("FlightModel"), "DepartCity", f.get("DepartCity"), "ArrivalCity", f.get("ArrivalCity"),
				"DepartTime", date + " " + f.get("DepartTime").getAsString(), "ArrivalTime",
				date + " " + f.get("ArrivalTime").getAsString(), "FileName", f.get("FlightNo").getAsString() + "_" + date,
				"CabinDatas", cabins);
	}

	/** The flight's cabins on a day, cheapest first, as CabinData. */
	private static JsonArray cabins(JsonObject f, String date) {
		JsonArray cabins = new JsonArray();
		for (JsonObject c : sorted(f.getAsJsonArray("Cabins"), "Price", false)) {
			cabins.add(Data.object("CabinName", c.get("CabinName"), "Discount", c.get("Discount"), "Price",
					c.get("Price").getAsString(), "HlLaSeatNum", String.valueOf(airSeatsLeft(f, c, date)), "PlatOth",
					f.get("FlightNo").getAsString() + "|" + c.get("Code").getAsString() + "|" + date));
		}
		return cabins;
	}

	private static List<JsonObject> sorted(JsonArray items, final String field, final boolean descending) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : items) {
			list.add(e.getAsJsonObject());
		}
		list.sort(new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = a.get(field).isJsonPrimitive() && a.get(field).getAsJsonPrimitive().isNumber()
						? Double.compare(a.get(field).getAsDouble(), b.get(field).getAsDouble())
						: a.get(field).getAsString().compareTo(b.get(field).getAsString());
				return descending ? -c : c;
			}
		});
		return list;
	}

	private static boolean is(JsonObject item, String field, String value) {
		return item.has(field) && item.get(field).getAsString().equals(value);
	}

	/** "2014-3-5" (the app's unpadded form) as "2014-03-05". */
	private static String day(String date) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(date));
	}

	private static String today() {
		return now("yyyy-MM-dd");
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}

/*
 * Exercises the audit trail by calling OrderService and UnmarkedService beans from a fresh Spring
 * context, then reading the stored entries from "audit_orders" through the "mongoTemplate" bean.
 * start() puts a UserContext for "alice" on the thread before each test, and stop() clears it and
 * closes the context, which also stops the server and client through their destroy methods. The
 * helpers turn each entry's data.fields list into a map keyed by field name and compare old and
 * new values by their string forms. The last test calls AuditUtil directly, without the aspect.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.syvitra.commons.audit.aspect.Audit;
import com.syvitra.commons.audit.bean.Field;
import com.syvitra.commons.audit.config.AuditGenericConfig;
import com.syvitra.commons.audit.exception.AuditException;
import com.syvitra.commons.audit.util.AuditUtil;
import com.syvitra.commons.context.ThreadLocalContext;
import com.syvitra.commons.context.UserContext;

import example.AuditExample.Address;
import example.AuditExample.Order;
import example.AuditExample.OrderService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * Runs every call through the Spring proxy and AuditAspect, on a new in-memory server each test.
 */
public class AuditAspectTest {

	private AnnotationConfigApplicationContext context;

	private MongoTemplate template;

	private OrderService service;

	@Before
	public void start() {
		// UnmarkedService is registered as a component class, so it gets its @Autowired template
		// and its @Audit method is called through the context like OrderService.
		context = new AnnotationConfigApplicationContext(AuditGenericConfig.class, AuditExample.ExampleConfig.class,
				UnmarkedService.class);
		// Looked up by bean name, since orders and audit entries are both read through this one
		// template.
		template = context.getBean("mongoTemplate", MongoTemplate.class);
		service = context.getBean(OrderService.class);
		UserContext user = new UserContext();
		user.setUserName("alice");
		// Audit entries copy this user, and createGivesEveryStoredFieldAsNew expects its userName
		// back in the entry.
		ThreadLocalContext.setUserInfoContext(user);
	}

	@After
	public void stop() {
		// Cleared so the user set here does not stay on the thread for a later test.
		ThreadLocalContext.unsetUserInfoContext();
		context.close();
	}

	@Test
	public void createGivesEveryStoredFieldAsNew() {
		// The order has no id and no comment, so this first save inserts it; comment is null and
		// therefore not stored.
		service.save(order("A-100"));

		List<DBObject> entries = entries();
		assertEquals(1, entries.size());
		DBObject entry = entries.get(0);
		assertEquals("alice", ((DBObject) entry.get("userContext")).get("userName"));
		assertEquals(false, entry.get("deleted"));
		DBObject data = (DBObject) entry.get("data");
		assertEquals("[{\"primaryKey\": \"orderNo\", \"primaryKeyValue\": \"A-100\"}]", data.get("primaryKeyId").toString());
		Map<String, DBObject> fields = fields(entry);
		// _id and _class are added by the template on save, so they appear as new fields next to
		// the four set fields, while the null comment does not.
		assertEquals(new HashSet<>(Arrays.asList("_id", "_class", "orderNo", "status", "coupon", "address")), fields.keySet());
		// A nested object is reported under its top-level name, wrapped in a one-key document; a
		// create has no old value.
		assertField(fields, "address", null, "{\"address\": {\"city\": \"Oslo\"}}");
	}

	@Test
	public void updateGivesOnlyTheChangedFields() {
		Order order = order("A-100");
		service.save(order);
		order.setStatus("PAID");
		order.setComment("gift");
		order.setCoupon(null);
		order.getAddress().setCity("Bergen");
		// Changes one field, adds comment, removes coupon and edits the nested city; _id and
		// _class stay the same and so are expected to be missing from the second entry.
		service.save(order);

		Map<String, DBObject> fields = fields(entries().get(1));
		assertEquals(new HashSet<>(Arrays.asList("status", "comment", "coupon", "address")), fields.keySet());
		assertField(fields, "status", "{\"status\": \"NEW\"}", "{\"status\": \"PAID\"}");
		assertField(fields, "comment", null, "{\"comment\": \"gift\"}");
		assertField(fields, "coupon", "{\"coupon\": \"SPRING\"}", null);
		assertField(fields, "address", "{\"address\": {\"city\": \"Oslo\"}}", "{\"address\": {\"city\": \"Bergen\"}}");
	}

	@Test
	public void deleteIsMarked() {
		Order order = order("A-100");
		service.save(order);
		service.delete(order);

		assertEquals(true, entries().get(1).get("deleted"));
	}

	@Test
	public void sameSaveAgainWritesNothing() {
		Order order = order("A-100");
		service.save(order);
		// Saving the unchanged order again is expected to produce no new entry, so the count stays
		// at one.
		service.save(order);

		assertEquals(1, entries().size());
	}

	@Test
	public void readsThroughTheCallersOwnTemplate() {
		// Same client, database "tenant": OrderService writes there, and the second entry still
		// shows NEW to PAID, so the old state is read from this template while entries stay in
		// "audit_orders".
		MongoTemplate own = new MongoTemplate(context.getBean(MongoClient.class), "tenant");
		ThreadLocalContext.getUserInfoContext().setMongoTemplate(own);
		Order order = order("A-100");
		service.save(order);
		order.setStatus("PAID");
		service.save(order);

		List<DBObject> entries = entries();
		assertEquals(2, entries.size());
		assertField(fields(entries.get(1)), "status", "{\"status\": \"NEW\"}", "{\"status\": \"PAID\"}");
	}

	@Test
	public void refusesWhatItCannotAudit() {
		UnmarkedService unmarked = context.getBean(UnmarkedService.class);
		// The order parameter lacks @IAuditMethodParameter, so the call is refused and the save
		// never runs, leaving "orders" empty.
		assertRefused(() -> unmarked.note("call first", order("A-100")));
		assertEquals(0, template.getCollection("orders").count());

		template.insert(order("A-200"), "orders");
		// Two stored documents with the same orderNo make the primary key ambiguous, so the save
		// is refused and no third document is written.
		template.insert(order("A-200"), "orders");
		assertRefused(() -> service.save(order("A-200")));
		assertEquals(2, template.getCollection("orders").count());

		// A UserContext with no fields set is also refused.
		ThreadLocalContext.setUserInfoContext(new UserContext());
		assertRefused(() -> service.save(order("A-300")));
		assertTrue(entries().isEmpty());
	}

	@Test
	public void diffOfTwoJsonDocuments() throws Exception {
		AuditUtil util = new AuditUtil();
		// Same keys and values in a different order compare equal, giving null.
		assertNull(util.getDiffResult("{\"a\":1,\"b\":{\"c\":\"x\"}}", "{\"b\":{\"c\":\"x\"},\"a\":1}"));
		// The first argument is the new document and the second the old one: with an empty first
		// argument, field a keeps only its old value.
		assertEquals("[{\"fieldName\":\"a\",\"oldValue\":{\"a\":1}}]", util.getDiffResult("", "{\"a\":1}"));
		// Only a differs; the equal nested b is left out.
		assertEquals("[{\"fieldName\":\"a\",\"oldValue\":{\"a\":1},\"newValue\":{\"a\":2}}]",
				util.getDiffResult("{\"a\":2,\"b\":{\"c\":\"x\"}}", "{\"a\":1,\"b\":{\"c\":\"x\"}}"));

		// Another thread's diff on the same instance must not replace this thread's fields.
		Thread other = new Thread(() -> util.getDiffResult("{\"b\":2}", "{\"b\":1}"));
		other.start();
		// join makes the other thread's diff finish before the check.
		other.join();
		// The fields built here are expected to be those of this thread's last diff, field a, not
		// b.
		Set<Field> fields = util.buildAuditDocument("orders", false, Collections.singletonMap("orderNo", "A-100")).getData().getFields();
		assertEquals("a", fields.iterator().next().getFieldName());
	}

	/**
	 * Order with status, coupon and address but no comment or id, so the first save inserts it.
	 */
	private Order order(String orderNo) {
		Order order = new Order();
		order.setOrderNo(orderNo);
		order.setStatus("NEW");
		order.setCoupon("SPRING");
		order.setAddress(new Address());
		order.getAddress().setCity("Oslo");
		return order;
	}

	private List<DBObject> entries() {
		// Audit entries for the "orders" collection are read back from "audit_orders".
		return template.getCollection("audit_orders").find().toArray();
	}

	private Map<String, DBObject> fields(DBObject entry) {
		Map<String, DBObject> fields = new HashMap<>();
		for (Object field : (List<?>) ((DBObject) entry.get("data")).get("fields")) {
			fields.put((String) ((DBObject) field).get("fieldName"), (DBObject) field);
		}
		return fields;
	}

	private void assertField(Map<String, DBObject> fields, String name, String oldValue, String newValue) {
		// String.valueOf turns an expected null and a missing key both into "null", and a stored
		// subdocument into JSON text such as {"status": "NEW"}.
		assertEquals(String.valueOf(oldValue), String.valueOf(fields.get(name).get("oldValue")));
		assertEquals(String.valueOf(newValue), String.valueOf(fields.get(name).get("newValue")));
	}

	private void assertRefused(Runnable call) {
		try {
			call.run();
			// fail throws an AssertionError, which the catch below does not take, so a call that
			// goes through fails the test.
			fail("AuditException expected");
		} catch (AuditException expected) {
			// refused as it should be
		}
	}

	/**
	 * An audited method whose bean parameter lacks @IAuditMethodParameter.
	 */
	public static class UnmarkedService {

		@Autowired
		private MongoTemplate mongoTemplate;

		/**
		 * Audited like OrderService.save, but the order parameter has no marker annotation.
		 */
		@Audit(collectionName = "orders", primaryKeyArray = { "orderNo" })
		public void note(String reason, Order order) {
			order.setComment(reason);
			mongoTemplate.save(order, "orders");
		}
	}
}

/*
 * Runs one order through create, update and delete, then prints every entry in "audit_orders".
 * ExampleConfig builds the in-memory server, a client bound to its address, the "shop" template
 * and OrderService; closing the context stops the client and server through their destroy methods.
 * OrderService reads the thread's UserContext on every call, so the user must be set before the
 * first call.
 */
package example;

import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.syvitra.commons.audit.aspect.Audit;
import com.syvitra.commons.audit.aspect.IAuditMethodParameter;
import com.syvitra.commons.audit.config.AuditGenericConfig;
import com.syvitra.commons.context.ThreadLocalContext;
import com.syvitra.commons.context.UserContext;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * Shows an audit trail end to end. MongoDB is stood in for by mongo-java-server's in-memory
 * backend, started in-process on a free loopback port; the library itself talks to it as to any
 * MongoDB server.
 */
public class AuditExample {

	public static void main(String[] args) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AuditGenericConfig.class,
				ExampleConfig.class);
		// The finally block clears the user and closes the context even when a call throws.
		try {
			UserContext user = new UserContext();
			user.setUserName("alice");
			ThreadLocalContext.setUserInfoContext(user);
			OrderService service = context.getBean(OrderService.class);

			Order order = new Order();
			order.setOrderNo("A-100");
			order.setStatus("NEW");
			// The first save creates the entry with every stored field as new, and the second
			// records only status going from NEW to PAID.
			service.save(order);
			order.setStatus("PAID");
			service.save(order);
			// The delete entry is expected to be marked deleted.
			service.delete(order);

			MongoTemplate template = context.getBean("mongoTemplate", MongoTemplate.class);
			// Each entry's toString prints it as JSON.
			for (DBObject entry : template.getCollection("audit_orders").find()) {
				System.out.println(entry);
			}
		} finally {
			ThreadLocalContext.unsetUserInfoContext();
			context.close();
		}
	}

	/**
	 * The application's side: the in-memory server, the MongoTemplate bean named in
	 * auditconfig.properties and one audited service.
	 */
	@Configuration
	public static class ExampleConfig {

		/**
		 * shutdown stops the server when the context closes.
		 */
		@Bean(destroyMethod = "shutdown")
		public MongoServer mongoServer() {
			MongoServer server = new MongoServer(new MemoryBackend());
			// Bound before returning, since the client bean reads getLocalAddress.
			server.bind();
			return server;
		}

		@Bean(destroyMethod = "close")
		public MongoClient mongoClient(MongoServer mongoServer) {
			return new MongoClient(new ServerAddress(mongoServer.getLocalAddress()));
		}

		@Bean
		public MongoTemplate mongoTemplate(MongoClient mongoClient) {
			// Orders and audit entries read through this template live in the database "shop".
			return new MongoTemplate(mongoClient, "shop");
		}

		@Bean
		public OrderService orderService() {
			// OrderService is created as a bean, so calls to its methods go through the context.
			return new OrderService();
		}
	}

	/**
	 * Stores orders, audited by their order number.
	 */
	public static class OrderService {

		@Autowired
		private MongoTemplate mongoTemplate;

		/**
		 * The same collection and key list is given here and on delete, so both write to the same
		 * audit trail keyed by orderNo.
		 */
		@Audit(collectionName = "orders", primaryKeyArray = { "orderNo" })
		public void save(@IAuditMethodParameter Order order) {
			template().save(order, "orders");
		}

		@Audit(collectionName = "orders", primaryKeyArray = { "orderNo" })
		public void delete(@IAuditMethodParameter Order order) {
			template().remove(order, "orders");
		}

		/**
		 * The current user's own template when set, as the audit reads it, else the shared one.
		 */
		private MongoTemplate template() {
			// getMongoTemplate is called on the thread's UserContext, so a context must be set
			// before any save or delete.
			MongoTemplate own = ThreadLocalContext.getUserInfoContext().getMongoTemplate();
			return own != null ? own : mongoTemplate;
		}
	}

	/**
	 * The stored bean.
	 */
	public static class Order {

		/**
		 * Null until the first save; after that, saving the same object updates the stored
		 * document instead of inserting another.
		 */
		private String id;

		private String orderNo;

		private String status;

		private String comment;

		private String coupon;

		/**
		 * Stored as a subdocument and diffed as a single top-level field.
		 */
		private Address address;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getOrderNo() {
			return orderNo;
		}

		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getCoupon() {
			return coupon;
		}

		public void setCoupon(String coupon) {
			this.coupon = coupon;
		}

		public Address getAddress() {
			return address;
		}

		public void setAddress(Address address) {
			this.address = address;
		}
	}

	/**
	 * A nested part of an order.
	 */
	public static class Address {

		private String city;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
	}
}

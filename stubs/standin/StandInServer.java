// Stand-in of a Minecraft server (see README.md): loads this plugin and plays typed player actions.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.EulerAngle;
import org.yaml.snakeyaml.Yaml;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * One world, offline-mode players, events, a tick-based scheduler and a session-server stand-in
 * on 127.0.0.1. Each console line is one player action, followed by one tick.
 */
public class StandInServer implements Server, World, PluginManager, BukkitScheduler {
	private static final String PROFILE_PATH = "/session/minecraft/profile/";

	private record Handler(Plugin plugin, Listener listener, Method method) {
	}

	private record Task(long due, Runnable task) {
	}

	private final String version;
	private final File pluginsFolder;
	private final PrintStream out;
	private final List<Entity> entities = new ArrayList<>();
	private final Map<String, Human> online = new LinkedHashMap<>();
	private final Map<String, Human> saved = new HashMap<>();
	private final Map<String, String[]> skins = new ConcurrentHashMap<>();
	private final List<Handler> handlers = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private final HttpServer sessionServer;
	private String pluginName;
	private JavaPlugin plugin;
	private long tick;

	public StandInServer(String version, File pluginsFolder, PrintStream out) throws IOException {
		this.version = version;
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		Bukkit.setServer(this);
		sessionServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sessionServer.createContext(PROFILE_PATH, this::profile);
		sessionServer.start();
		System.setProperty("sleeping.sessionserver", "http://127.0.0.1:" + sessionServer.getAddress().getPort());
		load();
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? args[0] : "1.20.4", new File("plugins"), System.out);
		server.out.println("Started " + server.getVersion() + " with " + server.pluginName);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && server.command(line)) {
		}
		server.stop();
	}

	private void load() {
		Map<String, Object> yml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		pluginName = (String) yml.get("name");
		try {
			plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		plugin.init(new File(pluginsFolder, pluginName));
		plugin.onEnable();
	}

	public void stop() {
		plugin.onDisable();
		sessionServer.stop(0);
	}

	/** Runs one console line, then one tick. Returns false for stop. */
	public boolean command(String line) {
		String[] a = line.trim().split("\\s+");
		Human p = a.length > 1 ? online.get(a[1]) : null;
		try {
			switch (a[0]) {
			case "join" -> join(a[1], a.length > 2 ? a[2] : null);
			case "quit" -> {
				callEvent(new PlayerQuitEvent(p));
				p.closeInventory();
				saved.put(p.name, copy(p));
				online.remove(p.name);
				out.println(p.name + " left the game");
			}
			case "mode" -> p.mode = GameMode.valueOf(a[2].toUpperCase());
			case "set" -> p.inventory.setItem(Integer.parseInt(a[2]), new ItemStack(Material.valueOf(a[3]), a.length > 4 ? Integer.parseInt(a[4]) : 1));
			case "interact" -> callEvent(new PlayerInteractAtEntityEvent(p, target(a[2])));
			case "click" -> click(p, Integer.parseInt(a[2]));
			case "close" -> p.closeInventory();
			case "hit" -> hit(p, target(a[2]));
			case "reload" -> {
				plugin.onDisable();
				handlers.removeIf(h -> h.plugin == plugin);
				load();
			}
			case "show" -> show();
			case "stop" -> {
				return false;
			}
			case "" -> {
			}
			default -> out.println("Unknown action: " + line);
			}
		} catch (RuntimeException e) {
			out.println("Cannot do '" + line + "': " + e);
		}
		tick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (task.due <= tick) {
				tasks.remove(task);
				try {
					task.task.run();
				} catch (RuntimeException e) {
					out.println(pluginName + " generated an exception while executing a task");
					e.printStackTrace(out);
				}
			}
		}
		return true;
	}

	private void join(String name, String skin) {
		Human p = saved.containsKey(name) ? copy(saved.get(name)) : new Human(name);
		if (skin != null) {
			skins.put(p.id.toString().replace("-", ""), new String[] {name, skin});
		}
		callEvent(new PlayerLoginEvent(p));
		online.put(name, p);
		callEvent(new PlayerJoinEvent(p));
		out.println(name + " joined the game");
	}

	/** What the server keeps of a player between sessions: copies of the stacks, mode and place. */
	private Human copy(Human from) {
		Human to = new Human(from.name);
		for (int i = 0; i < from.inventory.getSize(); i++) {
			ItemStack stack = from.inventory.getItem(i);
			to.inventory.setItem(i, stack == null ? null : new ItemStack(stack));
		}
		to.mode = from.mode;
		to.location = from.getLocation();
		return to;
	}

	private Entity target(String name) {
		for (Entity entity : entities) {
			if (entity instanceof LivingEntity && name.equals(entity.getName())) {
				return entity;
			}
		}
		if (!online.containsKey(name)) {
			throw new IllegalArgumentException("no entity or player named " + name);
		}
		return online.get(name);
	}

	private void click(Human p, int slot) {
		InventoryView view = p.view;
		InventoryClickEvent event = new InventoryClickEvent(view, p);
		callEvent(event);
		Inventory top = view.getTopInventory();
		ItemStack stack = top.getItem(slot);
		for (int i = 0; i < 36 && !event.isCancelled() && stack != null; i++) {
			if (p.inventory.getItem(i) == null) {
				p.inventory.setItem(i, stack);
				top.setItem(slot, null);
				return;
			}
		}
	}

	private void hit(Human p, Entity target) {
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(p, target);
		callEvent(event);
		((Ent) target).lastDamage = event;
		if (target instanceof Stand stand) {
			if (tick - stand.lastHit <= 5) {
				stand.setHealth(0);
			}
			stand.lastHit = tick;
		}
	}

	private void die(Ent entity) {
		Inv inventory = entity instanceof Human p ? p.inventory : ((Stand) entity).equipment;
		List<ItemStack> drops = new ArrayList<>(Arrays.asList(inventory.getContents()));
		drops.removeIf(stack -> stack == null);
		if (entity instanceof Human p) {
			PlayerDeathEvent event = new PlayerDeathEvent(p, drops, p.name + " died");
			callEvent(event);
			if (event.getDeathMessage() != null) {
				out.println(event.getDeathMessage());
			}
			inventory.clear();
		} else {
			callEvent(new EntityDeathEvent((LivingEntity) entity, drops));
			entity.remove();
		}
		for (ItemStack stack : drops) {
			dropItemNaturally(entity.getLocation(), stack);
		}
	}

	private void show() {
		for (Human p : online.values()) {
			out.println("player " + p.name + " (" + p.mode + ") at " + p.location + ": " + p.inventory);
		}
		for (Entity entity : entities) {
			out.println((entity instanceof Item ? "item " : "entity ") + entity.getName() + " at " + entity.getLocation()
					+ (entity instanceof Stand stand ? " wearing (" + stand.equipment.title + ") " + stand.equipment : ""));
		}
	}

	private void profile(HttpExchange exchange) throws IOException {
		String id = exchange.getRequestURI().getPath().substring(PROFILE_PATH.length());
		String[] player = skins.get(id);
		byte[] body = new byte[0];
		if (player != null) {
			String textures = "{\"timestamp\":" + System.currentTimeMillis() + ",\"profileId\":\"" + id + "\",\"profileName\":\""
					+ player[0] + "\",\"textures\":{\"SKIN\":{\"url\":\"" + player[1] + "\"}}}";
			body = ("{\"id\":\"" + id + "\",\"name\":\"" + player[0] + "\",\"properties\":[{\"name\":\"textures\",\"value\":\""
					+ Base64.getEncoder().encodeToString(textures.getBytes(UTF_8)) + "\"}]}").getBytes(UTF_8);
		}
		exchange.sendResponseHeaders(player != null ? 200 : 404, player != null ? body.length : -1);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public void callEvent(Event event) {
		for (Handler handler : new ArrayList<>(handlers)) {
			if (handler.method.getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method.invoke(handler.listener, event);
				} catch (InvocationTargetException e) {
					out.println("Could not pass event " + event.getClass().getSimpleName() + " to " + pluginName);
					e.getCause().printStackTrace(out);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Handler(plugin, listener, method));
			}
		}
	}

	@Override
	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(tick + delay, task));
		return new BukkitTask() {
		};
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		// Sizes above 54 that are multiples of 9, such as 63, pass this check in this stub, unlike
		// Bukkit, which throws for any size over 54.
		if (size <= 0 || size % 9 != 0) {
			throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
		}
		return new Inv(size, title);
	}

	@Override
	public String getVersion() {
		return "git-StandIn (MC: " + version + ")";
	}

	@Override
	public OfflinePlayer getOfflinePlayer(UUID id) {
		for (Human p : online.values()) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		for (Human p : saved.values()) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		// An unknown id gives null in this stub, unlike Bukkit, which hands back an offline player
		// object for any id.
		return null;
	}

	@Override
	public Entity getEntity(UUID id) {
		// Only spawned stands and dropped items are searched here, so a player's id gives null in
		// this stub, unlike Bukkit, which also finds online players.
		for (Entity entity : entities) {
			if (entity.getUniqueId().equals(id)) {
				return entity;
			}
		}
		return null;
	}

	@Override
	public PlayerProfile createPlayerProfile(UUID id, String name) {
		// The id argument is dropped in this stub, unlike Bukkit, whose profile keeps the given
		// unique id.
		return new Profile(name);
	}

	@Override
	public <T extends Entity> T spawn(Location location, Class<T> type) {
		// Every call makes an armor stand whatever type is asked for, so any other type fails in
		// the cast, unlike Bukkit, which spawns the requested type.
		Stand stand = new Stand(location);
		entities.add(stand);
		return type.cast(stand);
	}

	@Override
	public Item dropItemNaturally(Location location, ItemStack stack) {
		Dropped item = new Dropped(location, stack);
		entities.add(item);
		return item;
	}

	@Override
	public List<Entity> getEntities() {
		return new ArrayList<>(entities);
	}

	private abstract class Ent implements Entity {
		final UUID id;
		String name;
		Location location;
		boolean dead;
		EntityDamageEvent lastDamage;

		Ent(UUID id, String name, Location location) {
			this.id = id;
			this.name = name;
			this.location = location.clone();
		}

		public UUID getUniqueId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public Location getLocation() {
			return location.clone();
		}

		public World getWorld() {
			return location.getWorld();
		}

		public void remove() {
			dead = true;
			entities.remove(this);
		}

		public boolean isDead() {
			return dead;
		}

		public EntityDamageEvent getLastDamageCause() {
			return lastDamage;
		}

		public void setCustomName(String name) {
			this.name = name;
		}

		public void setCustomNameVisible(boolean visible) {
		}

		public void setGravity(boolean gravity) {
		}

		public void setHealth(double health) {
			// A value at or below zero kills and any other value is ignored in this stub, unlike
			// Bukkit, which stores the health and throws for a negative value or one above the
			// maximum.
			if (health <= 0) {
				die(this);
			}
		}
	}

	private class Stand extends Ent implements ArmorStand {
		final Inv equipment = new Inv(4, "helmet, chestplate, leggings, boots");
		long lastHit = -100;

		Stand(Location location) {
			super(UUID.randomUUID(), "Armor Stand", location);
		}

		public void setLeftLegPose(EulerAngle pose) {
		}

		public void setRightLegPose(EulerAngle pose) {
		}

		public void setVisible(boolean visible) {
		}

		public void setArms(boolean arms) {
		}

		public void setBasePlate(boolean basePlate) {
		}

		public void setHelmet(ItemStack item) {
			equipment.setItem(0, item);
		}

		public void setChestplate(ItemStack item) {
			equipment.setItem(1, item);
		}

		public void setLeggings(ItemStack item) {
			equipment.setItem(2, item);
		}

		public void setBoots(ItemStack item) {
			equipment.setItem(3, item);
		}
	}

	private class Dropped extends Ent implements Item {
		Dropped(Location location, ItemStack stack) {
			super(UUID.randomUUID(), stack.toString(), location);
		}
	}

	private class Human extends Ent implements Player {
		final PlayerInv inventory = new PlayerInv();
		GameMode mode = GameMode.SURVIVAL;
		InventoryView view;

		Human(String name) {
			super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)), name, new Location(StandInServer.this, 0, 64, 0));
		}

		public boolean isOnline() {
			return online.get(name) == this;
		}

		public PlayerInventory getInventory() {
			return inventory;
		}

		public GameMode getGameMode() {
			return mode;
		}

		public InventoryView openInventory(Inventory inventory) {
			// No InventoryOpenEvent is called here, unlike Bukkit, which fires one before the view
			// opens and lets listeners cancel it.
			closeInventory();
			((Inv) inventory).viewers.add(this);
			view = new InventoryView() {
				public Inventory getTopInventory() {
					return inventory;
				}

				public String getTitle() {
					return ((Inv) inventory).title;
				}
			};
			out.println(name + " sees " + view.getTitle() + ": " + inventory);
			return view;
		}

		public void closeInventory() {
			InventoryView closed = view;
			view = null;
			if (closed != null) {
				((Inv) closed.getTopInventory()).viewers.remove(this);
				out.println(name + " closes " + closed.getTitle());
				callEvent(new InventoryCloseEvent(closed));
			}
		}
	}

	private static class Inv implements Inventory {
		final ItemStack[] slots;
		final String title;
		final List<HumanEntity> viewers = new ArrayList<>();

		Inv(int size, String title) {
			slots = new ItemStack[size];
			this.title = title;
		}

		public int getSize() {
			return slots.length;
		}

		public ItemStack getItem(int index) {
			ItemStack stack = slots[index];
			return stack == null || stack.getType() == Material.AIR ? null : stack;
		}

		public void setItem(int index, ItemStack item) {
			slots[index] = item;
		}

		public ItemStack[] getContents() {
			ItemStack[] contents = new ItemStack[slots.length];
			for (int i = 0; i < slots.length; i++) {
				contents[i] = getItem(i);
			}
			return contents;
		}

		public void setContents(ItemStack[] items) {
			if (items.length > slots.length) {
				throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
			}
			for (int i = 0; i < slots.length; i++) {
				slots[i] = i < items.length ? items[i] : null;
			}
		}

		public void clear() {
			Arrays.fill(slots, null);
		}

		public List<HumanEntity> getViewers() {
			return new ArrayList<>(viewers);
		}

		public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
			HashMap<Integer, ItemStack> leftover = new HashMap<>();
			for (int n = 0; n < items.length; n++) {
				int amount = items[n].getAmount();
				for (int i = 0; i < slots.length && amount > 0; i++) {
					ItemStack stack = getItem(i);
					// Stacks match on material alone in this stub, unlike Bukkit, which also
					// compares item meta such as display names.
					if (stack != null && stack.getType() == items[n].getType()) {
						int taken = Math.min(amount, stack.getAmount());
						amount -= taken;
						stack.setAmount(stack.getAmount() - taken);
						slots[i] = stack.getAmount() == 0 ? null : stack;
					}
				}
				if (amount > 0) {
					ItemStack rest = new ItemStack(items[n]);
					rest.setAmount(amount);
					leftover.put(n, rest);
				}
			}
			return leftover;
		}

		@Override
		public String toString() {
			StringJoiner joiner = new StringJoiner(", ", "[", "]");
			for (int i = 0; i < slots.length; i++) {
				if (getItem(i) != null) {
					joiner.add(i + "=" + getItem(i));
				}
			}
			return joiner.toString();
		}
	}

	/** Slots 0-35 storage, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off-hand. */
	private static class PlayerInv extends Inv implements PlayerInventory {
		PlayerInv() {
			super(41, "container.inventory");
		}

		public ItemStack getHelmet() {
			return getItem(39);
		}

		public ItemStack getChestplate() {
			return getItem(38);
		}

		public ItemStack getLeggings() {
			return getItem(37);
		}

		public ItemStack getBoots() {
			return getItem(36);
		}

		public void setHelmet(ItemStack item) {
			setItem(39, item);
		}

		public void setChestplate(ItemStack item) {
			setItem(38, item);
		}

		public void setLeggings(ItemStack item) {
			setItem(37, item);
		}

		public void setBoots(ItemStack item) {
			setItem(36, item);
		}
	}

	public static class Meta implements SkullMeta, Serializable, Cloneable {
		private String displayName;
		private String owner;
		private Profile profile;

		public void setDisplayName(String name) {
			displayName = name;
		}

		public boolean setOwner(String owner) {
			// Any name is stored and true returned in this stub, unlike Bukkit, which returns
			// false for a name longer than 16 characters.
			this.owner = owner;
			return true;
		}

		public void setOwnerProfile(PlayerProfile profile) {
			this.profile = (Profile) profile;
		}

		@Override
		public Meta clone() {
			try {
				return (Meta) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String toString() {
			return "{name " + displayName + (owner != null ? ", owner " + owner : "") + (profile != null ? ", profile " + profile.name + " skin " + profile.skin : "") + "}";
		}
	}

	/** A profile with its textures: getTextures hands out the profile itself. */
	private static class Profile implements PlayerProfile, PlayerTextures, Serializable {
		final String name;
		URL skin;

		Profile(String name) {
			this.name = name;
		}

		public PlayerTextures getTextures() {
			return this;
		}

		public void setTextures(PlayerTextures textures) {
			skin = textures.getSkin();
		}

		public void setSkin(URL skin) {
			this.skin = skin;
		}

		public URL getSkin() {
			return skin;
		}
	}
}

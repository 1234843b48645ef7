/*
 * Builds a genealogy of infected lineages by replaying SIR events in list order: an infection
 * splits a random open lineage of a population into two children, a migration moves one into
 * another population, and a recovery closes the first open one. The per-population `current` lists
 * hold the open lineages during the build, and setLabel fills `tipNodes` once the build ends.
 * Subtrees are made by marking chosen tips and all their ancestors with one integer, then cloning
 * only marked nodes below the deepest node where two marked branches meet. Subtrees can be cut at
 * a sample time, drawn as TikZ paths or written as a Nexus tree.
 */
package simulation;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class InfectedTree
	   
{
	Node root;
	/**
	 * One list per population index holding the lineages still open for events; event pop values
	 * index it directly, so its length must exceed every population number used.
	 */
	ArrayList<Node>[] current;
	/**
	 * In the full tree setLabel fills this in depth-first order, so a tip's label is its index
	 * here; randomSampleTree relies on that match.
	 */
	ArrayList<Node> tipNodes;
	/**
	 * Also used by getRandomCurrent as its retry counter, which resets it on each call, so after a
	 * build it holds the last call's retries.
	 */
	public int count = 0;
	int innerCount = 0;
	/**
	 * Latest event time applied to a non-empty population; proportionalSampleTree divides it into
	 * sampling intervals.
	 */
	public double maxTime = 0;
	/**
	 * Start of the stem above the root in a subtree, taken from the subtree root's parent;
	 * paintNode draws the stem from here.
	 */
	public double origTime;
	/**
	 * Raised by findMarkedRoot when no marked child is found; getMarkedSubtree moves it onto the
	 * subtree and clears it here.
	 */
	Boolean skip = false;
	/**
	 * When true, drawing computes heights and puts the shorter of the first two children first.
	 */
	Boolean SortedTree = true;
	int infCount =0;
	int recCount = 0;
	// The last mark given to a sample. Sample marks count down from -1, so they never meet the
	// default 0, the sample-time marks or an earlier sample's mark.
	static int sampleMark = 0;


	
	/**
	 * The root starts at time 0 as the only open lineage of rootState, so states must be greater
	 * than rootState.
	 */
	public InfectedTree(int rootState, int states) //initializes empty tree data
	{
		root = new Node(rootState, 0);
		initialize(states);
		current[rootState].add(root);
		
	}

	public InfectedTree(int rootState, geoSIR tree, double endTime, Random random)
	{
		root = new Node(rootState, 0);
		initialize(tree.locs);
		current[rootState].add(root);
		
		buildTree(tree.events, endTime, random, tree.extinct); 
		System.out.println("tree.infCount:" + tree.infCount + "; tree.recCount: " + tree.recCount);
		System.out.println("Full tree built.");
	}
	
	public InfectedTree(int rootState, List<sirEvent> events, int locs, double endTime, Random random, Boolean extinct)
	{	

		root = new Node(rootState, 0);
		initialize(locs);
		current[rootState].add(root);
		buildTree(events, endTime, random, extinct); 
		System.out.println("Full tree built.");
	}
	
	/**
	 * The new tree points at the same root object, so node edits show in both trees; with all it
	 * also shares the current lists, tip list and count. Without all, newTree.current still holds
	 * the fresh root made by the constructor, not the shared root.
	 */
	public static InfectedTree copyTree(InfectedTree tree, Boolean all)
	{
		InfectedTree newTree = new InfectedTree(tree.root.state, tree.current.length);
		newTree.root = tree.getRoot();
		if(all)
		{
			newTree.current = tree.getCurrent();
			newTree.tipNodes = tree.getTipNodes();
			newTree.count = tree.getCount();
		}
		
		return newTree;
	}
	
	private void initialize(int states)//locs/pops
	{
		current = new ArrayList[states];
		tipNodes = new ArrayList<Node>();
		for(int i = 0; i < states; i++)
		{
			current[i] = new ArrayList<Node>();
		}
	} 
	
	private void buildTree(List<sirEvent> sirEvents, double time, Random random, Boolean extinct)
	{
		// Counts of events skipped because their population had no open lineage: index 0
		// infections, 1 migrations, 2 recoveries.
		int[] missedEvents = new int[3];
		Node parent;
		
		for(sirEvent event: sirEvents)
		{	
			if(!current[event.pop].isEmpty())  //check for a non-empty population
			{	
				
				if(event.type.equals("infection"))   // infection event
				{	
					parent = getRandomCurrent(event.pop, random);
					Node child1 = new Node(event.pop);
					Node child2 = new Node(event.pop);
					child1.setParent(parent);
					child2.setParent(parent);
					// A node's time is when its lineage ends, so a child's branch length is
					// child.time minus parent.time; the new children keep time 0 until a later
					// event or updateCurrentTimes sets it.
					parent.time = event.time;
					// The split parent stops being open; only its two children can take later
					// events in this population.
					current[event.pop].remove(parent);
					if (!current[event.pop].contains(child1))
						{
							current[event.pop].add(child1);
						}
					if (!current[event.pop].contains(child2))
					{
						current[event.pop].add(child2);
					}
					infCount++;
				}
			
				else if(event.type.equals("migration"))  // migration event
				{	
										
					// A migration closes the parent in its old population and opens a single child
					// in pop2, giving a one-child node in the tree.
					parent = getRandomCurrent(event.pop, random);
					Node migrant = new Node(event.pop2);
					migrant.setParent(parent);
					parent.time = event.time;
					current[event.pop].remove(parent); //remove parent from previous pop
					//add new event to list corresponding to new pop
					if (!current[event.pop2].contains(migrant))
					{
						current[event.pop2].add(migrant);
					}
				}
						
				else if(event.type.equals("recovery"))   //recovery event 
				{
					// Unlike infections and migrations, the recovering lineage is the first open
					// one in list order, not a random pick.
					Node recovered = getNextCurrent(event.pop);
					if (recovered != null)
							{
						recovered.recov = true;		  //node is identified as a dead end
						recovered.time = event.time;
						recCount++;
							}
					else
					{
						missedEvents[2]++;
					}
					// When recovered is null, ArrayList.remove finds nothing and the list is
					// unchanged.
					current[event.pop].remove(recovered);
				}
				if (event.time > maxTime)
				{
					maxTime = event.time;
				}
			}
			
			else
			{
				if(event.type.equals("infection"))
				{
					missedEvents[0]++;
				}
				
				else if(event.type.equals("migration"))
				{
					missedEvents[1]++;
				}
				else if(event.type.equals("recovery"))
				{
					missedEvents[2]++;
				}
			}
			
			
		}
		System.out.println("missedEvents: infections:: " + missedEvents[0] + "; migs: " + missedEvents[1] + "; recovs: " + missedEvents[2]);		
		
		
		// Times must be final before setLabels runs, because labelling fills tipNodes from the
		// finished tree.
		updateCurrentTimes(time, extinct);
		setLabels();
	}
	
	//assigns the end time to all current lineages that have not recovered
	private void updateCurrentTimes(double time, Boolean extinct)
	{
		Boolean currentExist = false;
		int state = 0;
		while(state < current.length)
		{
			for(Node node: current[state])  //for each node in this location
			{
				// Only unrecovered leaves change. Without extinction they run on to the end time;
				// with extinction they close at their parent's time, giving a zero-length branch.
				if(!node.recov && node.isExternal())
				{
					if(!extinct)
					{
						node.time = time; //Sets to end time for nodes that have not recovered!
					}
					else
					{
						node.recov = true;
						node.time = node.parent.time;
					}
					
					
					
				}
				currentExist = true;
			}
			state++;
		}		
	}
	

	private void setLabels()
	{
		// Labels in preorder from the root: tips get "0", "1", … in visiting order and inner nodes
		// "i0", "i1", ….
		setLabel(root);
		
	}
	private void setLabel(Node node)//has to be called recursively for each child node
	{
		if (node.isExternal())
		{
			node.label = Integer.toString(tipNodes.size());  //set labels for terminal nodes
			tipNodes.add(node);
		}
		else
		{
			node.label="i" + Integer.toString(innerCount); //Set internal node labels
			innerCount++;

			for(Node child: node.children)
			{
				setLabel(child); //recursively until all nodes/lineages have been labeled
			}			
		}
	}
	void setHeights()
	{
		this.setHeights(this.tipNodes);
	}
	
	/**
	 * Works upward one level per call: each node's parent gets a height from its children, and the
	 * parents become the next level until a level has no parents. A parent with two listed
	 * children appears twice in the next level.
	 */
	private void setHeights(ArrayList<Node> nodes)
	{
		//Set the heights for the parents, level by level
		ArrayList<Node> parents = new ArrayList<Node>();
		for (Node node : nodes)
		{
			if (node.hasParent())
			{
				addKidsMaxHeight(node.parent);
				parents.add(node.parent);
			}			     
		}
		if (parents.size() > 0)
		{
			setHeights(parents);
		}
	}

	private void addKidsMaxHeight(Node node)
	{

		Boolean done = true;
		// A height is final only once all children had final heights; otherwise it is recomputed
		// on a later level. Example: a node at time 2 with tip children at times 5 and 3 (height
		// 0) gets height max(0+3, 0+1) = 3.
		if (! node.heightSet)
		{
			
			double max = 0;
	
			for (Node child : node.getChildren())
			{
				if (! child.heightSet)
				{
					done = false;
				}
				if ((child.height + (child.time - node.time)) > max)
				{
					max = (child.height + (child.time - node.time));
				}
			}
			node.height = max;
			node.heightSet = done;
		}

	}

	/**
	 * For each sample time the tree is cut to lineages alive then and marked with 100 times the
	 * time, so 1.5 gives mark 150. The loop stops at the first cut whose subtree is flagged skip;
	 * the skip parameter only suppresses drawing.
	 */
	public String drawSampleTrees(String drawing, ArrayList<Double> timeScales, double[] scale, Boolean drawLabels, Boolean skip, Random random)
	{


		for (double sTime : timeScales)
		{
			int mark = (int) (100*sTime); //creates a marker per tree
			System.out.println("Mark: " + mark); 
			InfectedTree restrictedTree = restrictToSampleTime(new double[] {sTime}, mark);
			if(restrictedTree.skip)
				{
					break;
				}
			if (!skip)
			{
					System.out.println("sampleTree ok: " + sTime);
					drawing += Stuff.writeTikzTree(restrictedTree, scale, 
						drawLabels, random);
			}
			
			
			
			

		}
		
			
		return drawing;

	}
	
		/**
		 * Draws distinct random indices until tipNumber are held and matches them to tip labels,
		 * so tipNumber must not exceed tipNodes.size() or the loop never ends. It uses a fresh
		 * unseeded Random, not the caller's.
		 */
		public InfectedTree  randomSampleTree(int tipNumber)
	{
		
		//get random x leaf nodes out of tipNodes list
		Random random = new Random();
		Set<String> sample = new HashSet<String>();
		
		while (sample.size() < tipNumber)
		{
			int r = random.nextInt(tipNodes.size());
			sample.add(Integer.toString(r));
		}
		ArrayList<Node> sampleTips = new ArrayList<Node>();
		for (Node tipNode: tipNodes)
		{
			if(sample.contains(tipNode.label))
			{
				sampleTips.add(tipNode);
			}
		}	
		
		// Pre-decrement gives a new negative mark on each call.
		int mark = --sampleMark;
		markTree(mark, sampleTips);
		return getMarkedSubtree(mark);
		
	}
	public InfectedTree proportionalSampleTree(int tipNumber, char interval, Random random)
	{
		int intervals=0;
		double div = 1;
		// 'm', 'w' and 'y' split maxTime into 30.4-, 7- and 365-unit intervals; any other letter
		// keeps div 1. Example: maxTime 100 with 'w' gives (int)(100/7)+1 = 15 intervals.
		switch(interval){
	      case 'm':
	          div = 30.4;
	          break;
	      case 'w':
	          div = 7;
	          break;
	      case 'y':
	          div = 365;
	          break;
		}
			intervals = (int)(this.maxTime/div)+1;

		
		// With a single interval there is nothing to balance, so sampling is uniform over all
		// tips.
		if (intervals == 1)
		{
			return randomSampleTree(tipNumber);
		}


		int[][] intervalCount = new int[current.length][intervals];
		
		
		//get sample
		for (int loc = 0; loc < current.length; loc++)
		{
			ArrayList<Node> c = current[loc];
			// Sorts the tree's own open-lineage list by time in place, so the indices below refer
			// to this order.
			Collections.sort(c);
			
			int nodeCount = 0;
			// Each location must hold at least one lineage here.
			Node node = c.get(nodeCount);
						
			for (int i=1; i < intervals + 1; i++) 
			{
				// intervalCount[loc][i-1] is the number of lineages with time below i*div, the
				// index where interval i+1 starts; once the boundary passes the last lineage's
				// time, the full list size is stored and counting stops.
				if (i * div > c.get(current[loc].size()-1).time)
				{
					intervalCount[loc][i-1] = current[loc].size();
					break;
				}
				else 
				{
					while(node.time < (i * div))
					{
						nodeCount++;
						node = c.get(nodeCount);
					}
					intervalCount[loc][i-1] = nodeCount;
				}

			}
			
			
		}

		// Integer division drops remainders: 100 tips over 5 intervals and 2 locations gives 10
		// per interval per location.
		tipNumber = tipNumber/intervals/current.length; //get sampling number per interval, per loc that'll be drawn later.
		

		Set<String>[] sample = new HashSet[current.length]; //new set for each loc
		ArrayList<Node> sampleTips = new ArrayList<Node>();
		for (int loc = 0; loc < current.length; loc++)
		{
			sample[loc] = new HashSet<String>();			
			int sampled = 0;
			for (int i=1; i < intervals + 1; i++)
			{
				// Interval i covers sorted indices from the previous cumulative count up to this
				// one, minus one; when it holds no more than tipNumber lineages, all of them are
				// taken.
				if (intervalCount[loc][i-1]-(i>1 ? intervalCount[loc][i-2]:0)  <= tipNumber)//check if there are tipNumber tips or fewer in this interval
				{
					for (int j=(i>1 ? intervalCount[loc][i-2]:0); j < intervalCount[loc][i-1]; j++)
					{
						sample[loc].add(Integer.toString(j));
					}
					
					sampled += intervalCount[loc][i-1]-(i>1 ? intervalCount[loc][i-2]:0);
				}
				else   //there are more than tipNumber tips in this time interval
				{
					// Otherwise random indices in that range are added until the set has grown by
					// tipNumber; sampled tracks the size the set should reach.
					while (sample[loc].size() < sampled+tipNumber)//to create a sample of size tip# in this interval
					{
						int r = random.nextInt(intervalCount[loc][i-1]-(i>1 ? intervalCount[loc][i-2]:0));
						sample[loc].add(Integer.toString(r+(i>1 ? intervalCount[loc][i-2]:0)));
					} 
					
					sampled += tipNumber;
				}
			}
			for (String r:sample[loc])
			{
				// Indices are stored as strings and parsed back to fetch lineages from the sorted
				// list.
				sampleTips.add(current[loc].get(Integer.parseInt(r)));

			}
			
		}
		int mark = --sampleMark;
		markTree(mark, sampleTips);
		return getMarkedSubtree(mark);


	}
	
	/**
	 * Marks each chosen tip and every ancestor up to the root, so the marked nodes are the union
	 * of their root paths.
	 */
	public void markTree(int mark, ArrayList<Node> sampleTipNodes)
	{
		for(Node tip: sampleTipNodes)
		{
			markUpwards(tip, mark);
		}
		
	}

	public void markUpwards(Node node, int mark)
	{
		node.mark = mark;
		if(node.hasParent())
		{
			markUpwards(node.parent, mark);
		}		
	}

	/**
	 * Walks from each tip to the root and detaches any node on the path that has an inner label
	 * but no children; returns whether anything was detached.
	 */
	public Boolean removeWrongTips()
	{
		Boolean nodeRemove = false;
		for(Node node:tipNodes)
		{
			while(node.hasParent())
			{
				Node parent = node.parent;
				if (node.label.contains("i") && node.isExternal())
				{
					parent.children.remove(node);
					nodeRemove = true;
				}
				node = parent;
			}
		}
		return nodeRemove;
		
	}
	
	/**
	 * Descends from the root while exactly one child is marked and returns the first node with two
	 * or more marked children, the sample's common ancestor. If a node has no marked child, skip
	 * is raised and that node is returned.
	 */
	private Node findMarkedRoot(int mark)
	{
		Node root = this.root;
		if (root.isExternal()) 
		{
			System.out.println("Error: Root has no children!");
			return null;
		}
		else 
		{
			int markedKids = root.countMarkedKids(mark);
	
			while(markedKids < 2)
			{
				if (markedKids>0)
				{
					root = root.getMarkedKid(mark);
					markedKids = root.countMarkedKids(mark);
				}
				else
				{
					skip = true;
					break;
				}
			}
			return root;
		}
	
	}
		
	private Node getRandomCurrent(int state, Random random)
	{
		count = 0;
		// Picks a uniform index into the population list and redraws up to 100 times while the
		// pick has recovered; the last pick is returned.
		Node currNode = current[state].get((int)Math.floor(random.nextDouble()*current[state].size()));
		while(count < 100 && currNode.recov)
			{
				currNode = current[state].get((int)Math.floor(random.nextDouble()*current[state].size()));
				count++;
			}
		if (count > 100)
		{
			for (Node node: current[state])
			{
				if (node.recov == false)
				{
					return node;
				}
			}
			System.out.println("couldn't find current node!");
			return null;
		}
		return currNode;
			
	}
	
	private Node getNextCurrent(int state)
	{
		// Returns the first unrecovered lineage in list order, or null if there is none.
		for (Node curr:current[state])
		{
			if(curr.recov == false)
			{
				return curr;
			} 
		}
		System.out.println("couldn't find current node!");
		return null;			
	}

	public Node getRoot()
	{
		return root;
	}
	
	
	public ArrayList<Node>[] getCurrent()
	{
		return current;
	}
	
	public ArrayList<Node> getTipNodes()
	{
		return tipNodes;
	}
	
	public int getCount()
	{
		return count;
	}
	
	public static String toNexus(InfectedTree tree)
	{
		StringBuilder builder = new StringBuilder();
        // "[&R]" marks the single tree as rooted.
        builder.append("#NEXUS \nbegin trees; \ntree tree1 = [&R]");
        toNexus(tree.root, builder);
        builder.append(";\nend;");
        return builder.toString();
	}
	
	private static void toNexus(Node node, StringBuilder builder)
	{
		if (node.isExternal())
		{
			// A tip is written as label_time_state plus a state comment and branch length; label 3
			// at time 12.345 in state 1 gives "3_12.35_1[&state="1"]:" because
			// Math.round(1234.5)/100.0 is 12.35.
			builder.append(node.label);
            
            builder.append("_");
            builder.append(Math.round(node.time*100.0)/100.0);
            builder.append("_");
            builder.append(node.state);
            builder.append("[&state=\""); //for extended newick
            builder.append(node.state);
            builder.append("\"]:"); 
            
            builder.append(node.getBranchLength());
			
		} 
		else
		{
			builder.append("(");
			List<Node> children = node.getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				Node child = children.get(i);
				toNexus(child, builder);
				
				if(i < children.size() - 1)
				{
					builder.append(", ");
				}
			}
			 
            builder.append(")");
            builder.append("[&state=\""); // for extended newick
            builder.append(node.state);
            builder.append("\"]:"); // for extended newick
			
            // The root has no parent, so its branch length is its own time.
            builder.append(node.getBranchLength());
            
		}
	}
	
	/**
	 * Clones only marked nodes. A clone's time is replaced by stime when stime is positive, so a
	 * sample time of 0 is never applied. The subtree's tipNodes fills in attach order and keeps
	 * the original labels. A skip set by findMarkedRoot moves to the subtree.
	 */
	public InfectedTree getMarkedSubtree(int mark)
	{

		Node subRoot = findMarkedRoot(mark);
		// The constructor gives the subtree a fresh root in its current lists; the clone assigned
		// below replaces the root but not that list entry.
		InfectedTree subTree = new InfectedTree(subRoot.state, current.length);
		subTree.skip = skip;
		skip = false;
		


		
		subTree.SortedTree = SortedTree;
		subTree.root = subRoot.clone();
		if (subRoot.stime > 0)
		{
			subTree.root.time = subRoot.stime;
		}
		if (subRoot.hasParent())
		{
			// Where the subtree's stem starts; a parentless subRoot leaves origTime at 0.
			subTree.origTime = subRoot.parent.time;
		}
		subTree.attachMarkedKids(subRoot, subTree.root, mark);
		
		
		return subTree;
		
	}
	
	/**
	 * Recursively clones marked children in their list order and links each clone both ways, since
	 * clone copies neither parent nor children; leaf clones are appended to this tree's tipNodes.
	 */
	public void attachMarkedKids(Node parent, Node parentClone, int mark)
	{
		for (Node child : parent.children)
		{
			if (child.mark == mark)
			{
				Node clone = child.clone();
				if (child.stime > 0)
				{
					clone.time = child.stime;
				}
				parentClone.children.add(clone);
				clone.parent = parentClone;
				if (clone.isExternal())
				{
					tipNodes.add(clone);
				}
				attachMarkedKids(child,clone,mark);
			}
		}
	}
	
	
	public InfectedTree restrictToSampleTime(double[] sampleTimes, int mark)
	{

		ArrayList<Node> sampleTipNodes = new ArrayList<Node>();
		// Only the first sample time is used.
		restrictToSampleTime(this.root, sampleTimes[0], sampleTipNodes);
		markTree(mark,sampleTipNodes);
		
		//get sample tree
		InfectedTree sampleTree = this.getMarkedSubtree(mark);
		System.out.println("Tree restricted to sampleTime. Done. " + sampleTimes[0]);
		return sampleTree;
	}
	
	public void restrictToSampleTime(Node node, double time, ArrayList<Node> sampleTipNodes)
	{
		//search for nodes that were live at that time:
		//recursively check if at each internal node there is a child that existed at 'time'
		//if yes: continue below this child; if no, add internal node to list of tipNodes.
		
		
		node.stime = -1;
		if (node.isExternal())
		{
			if(node == root)
			{
				System.out.println("error in restrictToSample: root has no children!");
			}
			// A tip is kept when its branch spans the time: parent at 4, tip at 10 and time 6
			// gives stime 6.
			if(node.parent.time < time && node.time >= time)
			{
				node.stime = time;
				if(!sampleTipNodes.contains(node))
				{
					sampleTipNodes.add(node);
				}
			}				
		}
		else 
		{
			//check if there is a valid child
			Boolean hasValidChild = false;
			for(Node child : node.children)
			{
				// Descends when some child's branch crosses the time, or a child is internal and
				// ended before it, since its descendants may cross it.
				if ((node.time < time && child.time >= time) || child.time < time && !child.isExternal())
				{	
					hasValidChild = true;
				}
			}
			if (hasValidChild)
			{
				for(Node child: node.children)
				{
					restrictToSampleTime(child, time, sampleTipNodes);
				}				
			}
			else if (node.time >= time)
			{	
				node.stime = time;
				if(!sampleTipNodes.contains(node))
				{
					sampleTipNodes.add(node);
				}
			}
			
		}
			
	}
	
	String tikzTree(StringBuilder builder, Random random, Boolean drawLabels)
	{

		// The static tip counter restarts so this tree's tips take positions 0, 1, 2, … in drawing
		// order.
		cu = 0;
		if (SortedTree)
		{
			this.setHeights();
		}
		paintNode(this.getRoot(), null, random, builder, true, this.origTime, 
				drawLabels);
		
		return Tikz.getColorString();
	}
	
	void tikzTimeline(StringBuilder builder, double tiks, double end)
	{
		
		// Draws a time axis at y = -5 with a tick every tiks up to end, then runs on to 1.1 times
		// end; tiks 10 and end 25 give ticks at 10 and 20 and a line to 27.5.
		builder.append("\\draw (0, -5.) node {days} -- ");
		double cumTiks = tiks;
		while (cumTiks <= end)
		{
			builder.append("(" + cumTiks + ", -5.) node{" + cumTiks + "};\n");
			builder.append("\\draw  (" + cumTiks + ", -5.)" + " -- ");
			cumTiks+=tiks;
		}
		builder.append("( " + end*1.1 + ", -5);\n");
	}
	
	private void paintNode(Node node, Node parent, Random random, StringBuilder builder, boolean paintEdges, 
			double origTime, Boolean drawLabels)
	{

		
		// Only the first two children are compared; the taller one moves to the end, which changes
		// the tree's own child order.
		if (SortedTree 
				&& (node.getChildren().size() > 1)
				&& (node.getChildren().get(0).height > node.getChildren().get(1).height))
		{
			Node temp = node.children.remove(0);
			node.children.add(temp);
		}
		

		// Children are placed first, because an inner node's position is the mean of its
		// children's positions.
		for (Node child : node.getChildren())
		{
			paintNode(child, node, random, builder, paintEdges, origTime, drawLabels);
		}	

		if (node.isExternal())
		{
			// tips
			Point2D ip = this.getPoint(node.getTime(), this.cu);
			node.setPoint(ip);
			this.cu++;
		} 
		else
		{
			float c = 0.0f;
			for (Node child : node.getChildren())
			{
				c += (orientateHorizontal ? child.point.getY() : child.point.getX());
			}
			c /= node.getChildren().size();
			
			
			
			Point2D p = this.getPoint(node.getTime(), c);
			p.setLocation((orientateHorizontal ? p.getX() : c), (orientateHorizontal ? c : p.getY()));
			node.setPoint(p);		
			if (!node.hasParent() )
			{
				if (origTime > 0)
				{
					// A stem starting after time 0 gets a dotted lead-in from 0 before the solid
					// branch from origTime to the root.
					Tikz.line(new Point2D.Double(0, node.point.getY()), 
							new Point2D.Double(origTime, node.point.getY()), "densely dotted", builder);
				}
				this.drawTreeBranch(new Point2D.Double(origTime, node.point.getY()), 
						node.point, getColor(node.state), random, builder);
			}
		}

		// Each edge is an elbow from the child through the corner beside the parent to the parent;
		// only edges to tips carry labels, and only when drawLabels is set.
		if (paintEdges) {
			for (Node child : node.getChildren()) {
				if (child.isExternal() && drawLabels)
				{
					drawTreeBranch(node.point, child.point, 
							getColor(child.state), random, builder, child.label);
				}
				else
				{
					this.drawTreeBranch(node.point, child.point, 
							getColor(child.state), random, builder);
				}
				
			}
		}
	}
	
	/**
	 * Shared by every tree and reset by tikzTree, so drawings must not interleave.
	 */
	static int cu;
	/**
	 * True puts time on x and position on y; false swaps them.
	 */
	boolean orientateHorizontal = true;
	
	Point2D getPoint(double time, double pos) {
        if (orientateHorizontal) {
            return new Point2D.Double(time, pos);
        }
        return new Point2D.Double(pos, time);
    }
	
	
	/**
	 * States 0, 1 and 2 get distinct colours; every other state is drawn black.
	 */
	Color getColor(int state)
	{
		//setColor
		switch(state){
	      case 0:
	          return Color.blue;
	      case 1:
	          return Color.red;
	      case 2:
	          return Color.yellow.darker();
	      default:
	          return Color.black;
		}
	}

	private void drawTreeBranch(Point2D p, Point2D ip, Color color, Random random, StringBuilder builder) {
		// The corner takes the parent's time and the child's position, giving a right-angled
		// branch.
		Point2D corner = new Point2D.Double((orientateHorizontal ? p.getX() : ip.getX()),
				(orientateHorizontal ? ip.getY() : p.getY()));
		
		Tikz.path(new Point2D[]{ip, corner, p}, color, random, builder);	
	}
	private void drawTreeBranch(Point2D p, Point2D ip, Color color, Random random, StringBuilder builder, String label) {
		Point2D corner = new Point2D.Double((orientateHorizontal ? p.getX() : ip.getX()),
				(orientateHorizontal ? ip.getY() : p.getY()));

		{
			Tikz.path(new Point2D[]{ip, corner, p}, color, random, builder, label);					
		}


	}

	/**
	 * Nodes sort by time only; time is when the lineage ends, and stime holds a sample cut's time,
	 * or -1 when none applies.
	 */
	class Node implements Comparable<Node>{
		
		Node(){  //Constructor for Node class
		}
		
		public double time;
		public double stime = -1.0;
		private List<Node> children; //Children are in a List data type
		private Node parent;  //Parents are not
		public int state;
		public String label;
		int mark = 0;
		Point2D point = null;
		public Boolean recov = false;
		public double height = 0;
		/**
		 * Set by addKidsMaxHeight once every child's height is final.
		 */
		private Boolean heightSet = false;
		
		public Node(int state)
		{
			this.children = new ArrayList<Node>();
			this.state = state;
			
		}
		
		public Node(int state, double time)
		{
			this.children = new ArrayList<Node>();
			this.state = state;
			this.time=time;
		}
		
		public Node(int state, double time, String label)
		{
			this.children = new ArrayList<Node>();
			this.state = state;
			this.time = time;
			this.label = label;
		}
		
		/**
		 * The child list is copied into a new list, but the children themselves are shared.
		 */
		public Node(int state, double time, String label, Node parent, List<Node> children) {
			int n = children.size();
	        List<Node> lnew = new ArrayList<Node>();
			for (int i=0; i < (n); i++)
			{
				lnew.add(children.get(i));
			}
			this.children = lnew;
			this.state = state;
			this.time = time;
			this.label = label;
			this.parent = parent;
		}
		
		public Node (Node node, double time)
		{
			this(node.state, time, node.label, new Node(node.parent, node.parent.time), node.children);
		}
		
		@Override
		public int compareTo(Node node) {
			 if (this.time < node.time) {
				  return -1;
				 }  
				 if (this.time > node.time) {
				  return 1;
				 }
				 return 0; 
		 }

	 
		/**
		 * Copies only state, time, label and mark; parent, children, stime, recovery and height
		 * start fresh, so the caller must relink the copy.
		 */
		@Override
		public Node clone()
		{
			Node newNode = new Node(state, time, label);
			newNode.mark = this.mark;
			return newNode;
		}
		
		public List<Node> getChildren()
		{
			return children;
		}
		
		public Node getParent()
		{
			return parent;
		}
		
		/**
		 * Links both ways; the contains check keeps a parent from listing the same child twice.
		 */
		public void setParent(final Node parent) {
			this.parent = parent;
			if (!(parent.children.contains(this)))
			{
				parent.children.add(this);
			}
		}
		
		public Boolean hasParent()
		{
			return parent == null ? false : true;
		}

		public double getBranchLength()
		{
			return parent == null ? time : time - parent.time;
		}
		
		public double getTime()
		{
			return time;
		}
		
		/**
		 * Counts leaves below this node, counting the node itself when it has no children.
		 */
		public int getLeafCount()
	    {
			int childCount = children.size();
	        if (childCount == 0) return 1;

	        int leafCount = 0;
	        for (Node child : children)
	        {
	            leafCount += child.getLeafCount();
	        }
	        return leafCount;
	    }
		
		public boolean isExternal() {
			return (children.size() == 0);
		}
	
		public int countMarkedKids(int mark)
		{
			int count = 0;
			for (Node child : children)
			{
				if(child.mark == mark)
				{
					count++;
				}
			}
			return count;
		}
		
		/**
		 * Returns the first marked child in list order, or null when none is marked.
		 */
		public Node getMarkedKid(int mark)
		{
			for (Node child: children)
			{
				if (child.mark == mark)
				{
					return child;
				}
				
			}
			System.out.println("error in getMarkedKid: no marked child!");
			return null;
		}

		public void setPoint(Point2D ip)
		{
			point = ip;			
		}

	}
}

/*
 * Builds a Gaussian kernel density estimate over integer state vectors and evaluates it quickly
 * using truncated Taylor expansions about cluster centres. The constructor first whitens the
 * samples with the inverse square root of their covariance and sets the bandwidth h. It then
 * groups the whitened samples by farthest-point clustering and precomputes expansion coefficients
 * for each cluster. These steps run in that order because each one reads fields the previous one
 * fills. getDensity whitens a query the same way, and kde sums the expansions of nearby clusters;
 * slowkde computes the direct kernel sum over all samples for comparison.
 */
package simulation;

import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.EigenvalueDecomposition;
import cern.jet.stat.Gamma;

import java.util.ArrayList;
import java.util.List;

public class FastKDE {

	/**
	 * Highest total degree kept in each expansion; degrees 0 to p are stored.
	 */
	int p;
	/**
	 * rSrc times h is the largest cluster radius allowed; rTrg times h is the distance beyond
	 * which kde skips a cluster.
	 */
	double rSrc,rTrg;
	int Ndims;
	int Nsamples;
	int[][] samples;
	double[][] samplesTransformed;
	double[] sampleMean;
	/**
	 * Whitening matrix V D^-1/2 V^T, applied by mahalanobis.
	 */
	DoubleMatrix2D tmat;
	/**
	 * Bandwidth in whitened units; the kernel is exp(-|x-y|^2/h^2).
	 */
	double h;

	/**
	 * clusterSamples[k] lists the sample indices whose nearest centre is clusterCentres[k]; each
	 * centre is itself a sample index.
	 */
	int[][] clusterSamples;
	int[] clusterCentres;

	// table indexed by [a][r][k]
	// a = the exponent
	// r = the index of the monomial of that exponent in lexographical ordering 
	// k = the dimension
	// coef indexed by [cluster][a][r]
	int[][][] table;
	double[][][] coef;
	
	/**
	 * Cached ln 2, used to form 2^alpha in the log domain.
	 */
	static double log2 = Math.log(2);
	
	/**
	 * Needs at least one row, with every row the same length.
	 */
	public FastKDE(int[][] sampledStates, double tolerance) {
		Nsamples = sampledStates.length;
		Ndims = sampledStates[0].length;
		
		// Copied so that later changes to the caller's array leave the estimator unchanged.
		samples = new int[Nsamples][Ndims];
		for (int s=0;s<Nsamples;s++) {
			for (int d=0;d<Ndims;d++) {
				samples[s][d] = sampledStates[s][d];
			}
		}

		sampleMean = mean(samples);
		DoubleMatrix2D cmat = covariance(samples,sampleMean);
		EigenvalueDecomposition eig = new EigenvalueDecomposition(cmat);

		tmat = DoubleFactory2D.dense.make(Ndims,Ndims);
		for (int d=0;d<Ndims;d++) {
			// Needs every eigenvalue positive: a coordinate that is constant across all samples
			// gives pow(0,-0.5), which is infinity.
			tmat.set(d,d,Math.pow(eig.getD().get(d,d),-0.5));
		}
		// The inverse square root of the covariance gives the transformed samples identity
		// covariance, so one bandwidth suits every dimension.
		tmat = Algebra.DEFAULT.mult(eig.getV(),Algebra.DEFAULT.mult(tmat,Algebra.DEFAULT.transpose(eig.getV())));

		samplesTransformed = new double[Nsamples][Ndims];
		for (int s=0;s<Nsamples;s++) {
			samplesTransformed[s] = mahalanobis(samples[s]);
		}
		
		// Scott's rule
		h = Math.pow(Nsamples,-1.0/(Ndims+4));

		// For example, 5 samples in 2 dims give h = 5^(-1/6) ≈ 0.765, so clusters must fit within
		// 2h ≈ 1.53, and kde skips centres farther than 5h ≈ 3.83.
		rSrc = 2;
		rTrg = 5;

		p = 20;

		// Clustering must come first, because getCoefficients reads clusterCentres and
		// clusterSamples.
		farthestPointClustering();
		getCoefficients();
	}

	/**
	 * Uses exp(-|b-a|^2) = exp(-|b|^2)·exp(-|a|^2)·exp(2a·b), with a = (x_i-c)/h and b = (y-c)/h.
	 * For each cluster it stores coef[alpha] = sum over that cluster's samples of
	 * exp(-|a|^2)·a^alpha·2^|alpha|/alpha!, so kde only has to multiply these by
	 * exp(-|b|^2)·b^alpha.
	 */
	public void getCoefficients() {

		coef = new double[clusterCentres.length][p+1][];

		// The table must exist first, since its row counts size the coefficient and monomial
		// arrays.
		genLookup(p,Ndims);

		double[] xi = new double[Ndims];
		double[] ck = new double[Ndims];
		int[] leadingTerms = new int[Ndims];
		double[] a = new double[Ndims];
		double[][] monomial = new double[p+1][];
		for (int n=0;n<=p;n++) {
			monomial[n] = new double[table[n].length];
		}

		for (int k=0;k<clusterCentres.length;k++) {

			for (int n=0;n<=p;n++) {
				coef[k][n] = new double[table[n].length]; 
			}

			// add the contribution from each of the sampled points:
			System.arraycopy(samplesTransformed[clusterCentres[k]],0,ck,0,Ndims);
			for (int i=0;i<clusterSamples[k].length;i++) {
				System.arraycopy(samplesTransformed[clusterSamples[k][i]],0,xi,0,Ndims);

				double prefactor = 0;
				for (int d=0;d<Ndims;d++) {
					a[d] = (xi[d]-ck[d])/h;
					prefactor += a[d]*a[d];
				}
				prefactor = Math.exp(-prefactor);

				// Higher-degree entries are overwritten for each sample, so only degree zero is
				// set here.
				monomial[0][0] = 1.0;
				coef[k][0][0] += prefactor;
				for (int d=0;d<Ndims;d++) {
					leadingTerms[d] = 0;
				}

				// Each degree-n monomial is a degree-(n-1) monomial times one a[d], taking only
				// the previous monomials from leadingTerms[d] onward, so every monomial appears
				// once. In 2 dims, degree 2 yields x², xy, y².
				for (int n=1;n<=p;n++) {
					// iterate over dimension
					int r = 0;
					for (int d=0;d<Ndims;d++) {
						int newLeadingTerm = r;
						for (int j=leadingTerms[d];j<monomial[n-1].length;j++) {
							monomial[n][r] = monomial[n-1][j] * a[d];
							coef[k][n][r] += monomial[n][r] * prefactor;
							r++;
						}
						// Marks where dimension d's block starts, so the next degree multiplies
						// a[d] only from there.
						leadingTerms[d] = newLeadingTerm;
					}
				}
			}

			// Scale by 2^alpha / alpha! in each dimension
			for (int n=0;n<=p;n++) {
				for (int r=0;r<coef[k][n].length;r++) {
					double exponent = 0;
					for (int d=0;d<Ndims;d++) {
						int alpha = table[n][r][d];
						// Forms 2^alpha/alpha! as exp(alpha ln2 - ln alpha!) summed over
						// dimensions; for example alpha = (2,1) gives 2^3/(2!·1!) = 4.
						exponent += alpha*log2 - Gamma.logGamma(alpha+1);
					}
					coef[k][n][r] *= Math.exp(exponent);
				}
			}
		}
	}

	/**
	 * Computed through log-gamma and rounded; the result fits in an int only while C(n,r) < 2^31.
	 */
	public static int nCr(int n, int r) {
	  double lognCr = Gamma.logGamma(n+1) - Gamma.logGamma(r+1) - Gamma.logGamma(n-r+1);
	  return (int)Math.round(Math.exp(lognCr));
	}

	/**
	 * Fills table[n][r] with exponent vectors in the same order the monomial loops in
	 * getCoefficients and kde produce values, so table[n][r] is the exponent of coef[k][n][r].
	 * Changing one ordering without the others would mismatch the coefficients. The parameters
	 * shadow the fields of the same name.
	 */
	public void genLookup(int p, int Ndims) {
		// table indexed by [a][r][k]
		// a = the exponent
		// r = the index of the monomial of that exponent in lexographical ordering 
		// k = the dimension

		table = new int[p+1][][];

		// a = 0:
		table[0] = new int[1][Ndims];
		for (int d=0;d<Ndims;d++) {
			table[0][0][d] = 0;
		}
		
		int[] leadingTerms = new int[Ndims];
		for (int d=0;d<Ndims;d++) {
			leadingTerms[d] = 0;
		}

		// a = 1:p
		for (int n=1;n<=p;n++) {

			// There are C(n+D-1, D-1) monomials of degree n in D dims; for D=2 and n=2 that is 3:
			// (2,0), (1,1), (0,2).
			table[n] = new int[nCr(n+Ndims-1,Ndims-1)][Ndims];

			// iterate over dimension
			int r = 0;
			for (int d=0;d<Ndims;d++) {
				int newLeadingTerm = r;
				for (int j=leadingTerms[d];j<table[n-1].length;j++) {
					System.arraycopy(table[n-1][j],0,table[n][r],0,Ndims);
					table[n][r][d]++;
					r++;
				}
				leadingTerms[d] = newLeadingTerm;
			}
		}
	}

	public static double distance2(double[] stateVec1, double[] stateVec2) {
		double dist2 = 0;
		for (int d=0;d<stateVec1.length;d++) {
			dist2 += Math.pow(stateVec1[d]-stateVec2[d],2);
		}
		return dist2;
	}

	/**
	 * Returns 0 for an empty list.
	 */
	public static double maxDist2(double[] stateVec, List<double[]> stateVecList) {
		double maxDist2 = 0;
		for (int i=0;i<stateVecList.size();i++) {
			maxDist2 = Math.max(maxDist2,distance2(stateVec,stateVecList.get(i)));
		}
		return maxDist2;
	}

	/**
	 * idxList must be non-empty.
	 */
	public static double minDist2(double[][] samples, int idx, List<Integer> idxList) {
		double minDist2 = distance2(samples[idx],samples[idxList.get(0)]);
		for (int i=1;i<idxList.size();i++) {
			minDist2 = Math.min(minDist2,distance2(samples[idx],samples[idxList.get(i)]));
		}
		return minDist2;
	}

	/**
	 * Picks the sample whose squared distance to its nearest current centre is largest; ties keep
	 * the lower index. Existing centres score 0, so they are picked only when every sample scores
	 * 0.
	 */
	public static int getFarthestPoint(double[][] samples, List<Integer> C) {
		// Return the sample to be added to C
		int farthestPoint = 0;
		double farthestDist = minDist2(samples,0,C);
		for (int s=1;s<samples.length;s++) {
			double thisdist = minDist2(samples,s,C);
			if (thisdist > farthestDist) {
				farthestPoint = s;
				farthestDist = thisdist;
			}
		}
		return farthestPoint;
	}

	/**
	 * The largest distance from any sample to its assigned centre, square-rooted at the end.
	 */
	public static double getMaxRadius(double[][] samples, int[] clusterIDs, List<Integer> C) {
		// return the max radius
		double[] clusterRadii = new double[C.size()];
		for (int s=0;s<samples.length;s++) {
			int id = clusterIDs[s];
			clusterRadii[id] = Math.max(clusterRadii[id],distance2(samples[s],samples[C.get(id)]));
		}
		// *square* root so units are correct
		double maxRadius = 0;
		for (int c=0;c<C.size();c++) {
			maxRadius = Math.max(maxRadius,clusterRadii[c]);
		}
		return Math.sqrt(maxRadius);
	}

	/**
	 * Returns half the largest nearest-neighbour distance among the centres. A squared distance of
	 * 0 is treated as not yet set, and a single centre yields 0.
	 */
	public static double getMaxRadiusFast(double[][] samples, List<Integer> C) {
		// return the max radius
		// this method only looks at points within C
		// use this if density is low as it avoids calculating whether all
		// samples are within the radius
		double[] clusterRadii = new double[C.size()];
		for (int c=1;c<C.size();c++) {
			// compare centre c with every earlier centre only,
			// updating both of their radii
			for (int d=0;d<c;d++) {
				double thisrad = distance2(samples[C.get(c)],samples[C.get(d)]);
				if (clusterRadii[c]==0) {
					clusterRadii[c] = thisrad;
				}
				else {
					clusterRadii[c] = Math.min(clusterRadii[c],thisrad);
				}
				if (clusterRadii[d]==0) {
					clusterRadii[d] = thisrad;
				}
				else {
					clusterRadii[d] = Math.min(clusterRadii[d],thisrad);
				}
			}
		}

		// *square* root so units are correct
		double maxRadius = 0;
		for (int c=0;c<C.size();c++) {
			maxRadius = Math.max(maxRadius,clusterRadii[c]);
		}
		return 0.5*Math.sqrt(maxRadius);
	}

	/**
	 * Ties go to the lower index in C, the same rule getClusters uses, so the two always agree.
	 */
	public static int[] getClusterIDs(double[][] samples, List<Integer> C) {
		// Return the index in C of the closest centre for each sample

		int[] clusterIDs = new int[samples.length];

		for (int s=0;s<samples.length;s++) {
			int closestCentre = 0;
			double closestCentreDist = distance2(samples[s],samples[C.get(0)]);
			for (int c=1;c<C.size();c++) {
				double thisDist = distance2(samples[s],samples[C.get(c)]);
				if (thisDist < closestCentreDist) {
					closestCentre = c;
					closestCentreDist = thisDist;
				}
			}
			clusterIDs[s] = closestCentre;
		}

		return clusterIDs;
	}

	public static int[][] getClusters(double[][] samples, List<Integer> C) {
		// Return the sample indices belonging to each centre in C

		List<List<Integer>> clusterSamplesList = new ArrayList<List<Integer>>(C.size());
		for (int i=0;i<C.size();i++) {
			clusterSamplesList.add(new ArrayList<Integer>());
		}
		
		for (int s=0;s<samples.length;s++) {
			int closestCentre = 0;
			double closestCentreDist = distance2(samples[s],samples[C.get(0)]);
			for (int i=1;i<C.size();i++) {
				double thisDist = distance2(samples[s],samples[C.get(i)]);
				if (thisDist < closestCentreDist) {
					closestCentre = i;
					closestCentreDist = thisDist;
				}
			}
			clusterSamplesList.get(closestCentre).add(s);
		}

		int[][] clusterSamples = new int[C.size()][];
		for (int i=0;i<C.size();i++) {
			int thissize = clusterSamplesList.get(i).size();
			clusterSamples[i] = new int [thissize];
			for (int j=0;j<thissize;j++) {
				clusterSamples[i][j] = clusterSamplesList.get(i).get(j);
			}
		}

		return clusterSamples;
	}

	/**
	 * Adds farthest points as centres until every sample lies within h·rSrc of its nearest centre.
	 * The loop ends at the latest once every sample is a centre, since the radius is then 0.
	 */
	public void farthestPointClustering() {
		double maxR = h * rSrc;

		List<Integer> C = new ArrayList<Integer>();
		int[] clusterIDs;
		do {
			if (C.size() > 0) {
				C.add(getFarthestPoint(samplesTransformed,C));
			}
			else {
				// just add point zero to start with (it doesn't matter).
				C.add(0);
			}
			clusterIDs = getClusterIDs(samplesTransformed,C);
		} 
		while (getMaxRadius(samplesTransformed,clusterIDs,C) > maxR);

		clusterCentres = new int[C.size()];
		for (int i=0;i<C.size();i++) {
			clusterCentres[i] = C.get(i);
		}
		clusterSamples = getClusters(samplesTransformed,C);
	}

	/**
	 * Any negative coordinate returns 0 at once; otherwise the result is an unnormalised kernel
	 * sum.
	 */
	public double getDensity(int[] stateVec) {
		// ensure positive ...
		for (int d=0;d<Ndims;d++) {
			if (stateVec[d] < 0) {
				return 0;
			}
		}

		double[] transStateVec = mahalanobis(stateVec);
		return kde(transStateVec);
	}

	/**
	 * Approximates slowkde, with two differences: terms above degree p are dropped, and so are
	 * clusters whose centre lies farther than rTrg·h. Squared distances are compared to avoid a
	 * square root.
	 */
	public double kde(double[] stateVec) {
		double pval = 0;

		double[] ck = new double[Ndims];
		double[] a = new double[Ndims];

		int[] leadingTerms = new int[Ndims];
		
		double[][] monomial = new double[p+1][];
		for (int n=0;n<=p;n++) {
			monomial[n] = new double[table[n].length];
		}

		double R2 = rTrg*rTrg*h*h;

		for (int k=0;k<clusterCentres.length;k++) {
			
			if (distance2(stateVec,samplesTransformed[clusterCentres[k]]) > R2) {
				continue;
			}

			// add the contribution from this cluster's expansion:
			System.arraycopy(samplesTransformed[clusterCentres[k]],0,ck,0,Ndims);

			double prefactor = 0;
			for (int d=0;d<Ndims;d++) {
				a[d] = (stateVec[d]-ck[d])/h;
				prefactor += a[d]*a[d];
			}
			prefactor = Math.exp(-prefactor);

			monomial[0][0] = 1.0;
			double thispval = coef[k][0][0];
			for (int d=0;d<Ndims;d++) {
				leadingTerms[d] = 0;
			}

			for (int n=1;n<=p;n++) {
				// iterate over dimension
				int r = 0;
				for (int d=0;d<Ndims;d++) {
					int newLeadingTerm = r;
					for (int j=leadingTerms[d];j<monomial[n-1].length;j++) {
						monomial[n][r] = monomial[n-1][j] * a[d];
						thispval += coef[k][n][r] * monomial[n][r];
						r++;
					}
					leadingTerms[d] = newLeadingTerm;
				}
			}

			// exp(-|b|^2) is the same for every term of a cluster, so it is applied once.
			pval += prefactor * thispval;
		}
		return pval;
	}

	/**
	 * Takes O(Nsamples·Ndims) time and uses the same kernel without normalisation.
	 */
	public double slowkde(double[] stateVec) {
		// brute force calculation to check ...
		double pval = 0;
		for (int s=0;s<Nsamples;s++) {
			double thisexponent = 0;
			for (int d=0;d<Ndims;d++) {
				thisexponent += Math.pow(samplesTransformed[s][d]-stateVec[d],2);
			}
			pval += Math.exp(-thisexponent/h/h);
		}

		return pval;
	}

	/**
	 * The mean is not subtracted; this is sound because only differences between transformed
	 * vectors are used.
	 */
	public double[] mahalanobis(int[] stateVec) {
		DoubleMatrix1D stateMat = DoubleFactory1D.dense.make(stateVec.length);
		for (int d=0;d<stateVec.length;d++) {
			stateMat.set(d,stateVec[d]);
		}
		stateMat = Algebra.DEFAULT.mult(tmat,stateMat);
		return stateMat.toArray();
	}

	/**
	 * Needs at least one sample.
	 */
	public static double[] mean(int[][] samples) {
		int Nsamples = samples.length;
		int Ndims = samples[0].length;
		double[] m = new double[Ndims];
		for (int d=0;d<Ndims;d++) {
			m[d] = 0;
			for (int i=0;i<Nsamples;i++) {
				m[d] += samples[i][d];
			}
			m[d] /= Nsamples;
		}
		return m;
	}

	/**
	 * Population covariance, divided by N. It computes the lower triangle and mirrors it.
	 */
	public static DoubleMatrix2D covariance(int[][] samples, double[] sampleMeans) {
		int Nsamples = samples.length;
		int Ndims = samples[0].length;
		DoubleMatrix2D cmat = DoubleFactory2D.dense.make(Ndims,Ndims);
		for (int dim1=0;dim1<Ndims;dim1++) {
			for (int dim2=0;dim2<=dim1;dim2++) {
				double cov12 = 0;
				for (int s=0;s<Nsamples;s++) {
					double diff1 = samples[s][dim1]-sampleMeans[dim1];
					double diff2 = samples[s][dim2]-sampleMeans[dim2];
					cov12 += diff1*diff2;
				}
				cov12 /= Nsamples;
				cmat.set(dim1,dim2,cov12);
				if (dim1 != dim2) {
					cmat.set(dim2,dim1,cov12);
				}
			}
		}
		return cmat;
	}

	/**
	 * Fits five 2-D points, the corners and centre of a square, then prints the density for every
	 * state in 0..149 squared, one line each under the "S R p" header.
	 */
	public static void main(String[] argv) {
		int[][] sampledStates = new int[5][2];
		sampledStates[0][0] = 75;
		sampledStates[0][1] = 75;
		sampledStates[1][0] = 50;
		sampledStates[1][1] = 50;
		sampledStates[2][0] = 100;
		sampledStates[2][1] = 100;
		sampledStates[3][0] = 50;
		sampledStates[3][1] = 100;
		sampledStates[4][0] = 100;
		sampledStates[4][1] = 50;
		double tolerance = 0.01;

		FastKDE kde = new FastKDE(sampledStates,tolerance);
		System.err.println("Evaluating densities...");
		System.out.println("S R p");
		int[] thisstate = new int[2];
		for (int si=0;si<150;si++) {
			for (int ri=0;ri<150;ri++) {
				thisstate[0] = si;
				thisstate[1] = ri;
				System.out.println(si+" "+ri+" "+kde.getDensity(thisstate));
			}
		}

		System.exit(0);
	}
}

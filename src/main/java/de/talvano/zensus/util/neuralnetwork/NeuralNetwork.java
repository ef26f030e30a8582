/*
 * Builds and trains layered feed-forward networks whose layers are kept in forward order in one
 * list, with the input layer first. calculate writes an input vector into the first layer's neuron
 * outputs, lets each later layer compute from its predecessor and returns the last layer's
 * outputs. Training runs in epochs: each epoch shuffles the samples, averages second-derivative
 * estimates from 500 random samples into each weight's hessian, then calls calculate and
 * backpropagate once per sample with a decaying learning rate. The NetworkTypes constants choose
 * one of two factory layouts, and both wire bias connections through the source index
 * Integer.MAX_VALUE.
 */
package de.talvano.zensus.util.neuralnetwork;

import de.talvano.zensus.paper.decider.NeuralNetworkDigitDecider;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class NeuralNetwork implements Serializable {

	private final static Logger logger = Logger.getLogger(NeuralNetwork.class.getName());

	private static final long serialVersionUID = 1L;
	/**
	 * The layer at index k must also be the previousLayer of index k+1, because backpropagation
	 * walks that link while indexing delta by position.
	 */
	private LinkedList<Layer> layers;
	private NetworkTypes networkType;

	private NeuralNetwork() {
		layers = new LinkedList<Layer>();
	}

	NeuralNetwork(NetworkTypes networkType) {
		this();
		this.networkType = networkType;
	}

	public Vector<Double> calculate(Vector<Double> input) {
		Iterator<Layer> layerIter = layers.iterator();  // layers must be sorted in the list in forward calculation order...
		// TODO: test if the layers are sorted in the correct order?!?!

		// handle input layer: fill it with the input (the layer has already been constructed!)
		Layer inputLayer = layerIter.next();
		List<Neuron> neurons = inputLayer.getNeurons();
		// Checked only with assertions enabled; otherwise extra input values are ignored and too
		// few make elementAt throw.
		assert neurons.size() == input.size();
		for (int i = 0; i<neurons.size(); ++i) {
			neurons.get(i).setOutput(input.elementAt(i));
		}

		// handle all other layers normally; output of the last layer is output of the network
		Layer currentLayer = inputLayer;
		while(layerIter.hasNext()) {
			currentLayer = layerIter.next();
			currentLayer.calculate();
		}

		// put all results (= outputs of current layer = output layer) in a double array and return it
		neurons = currentLayer.getNeurons();
		Vector<Double> result = new Vector<Double>(neurons.size());
		for (Neuron neuron : neurons) {
			result.add(neuron.getOutput());
		}
		return result;
	}


	private void backpropagate(Vector<Double> resultOfCalculation, Vector<Double> target, double learningrate) {
		assert resultOfCalculation != null;
		assert target != null;
		assert layers.size() >= 2;
		assert resultOfCalculation.size() == target.size();

		double[][] delta = new double[layers.size()][];
		for (int i=0; i<layers.size(); ++i) {
			delta[i] = new double[layers.get(i).getNeurons().size()];
		}

		// create initial delta values (from given target and result)
		double[] lastDelta = delta[delta.length-1];
		Layer currentLayer = layers.get(layers.size()-1);
		List<Neuron> neurons = currentLayer.getNeurons();

		for (int i = 0; i<neurons.size(); ++i) {
			// The output error is result minus target, the derivative of half the squared error;
			// for output 0.8 and target 1.0 it is -0.2.
			lastDelta[i] = resultOfCalculation.get(i) - target.get(i);
		}

		// perform backpropagation for all layers
		for (int i=layers.size()-1; i>0; --i) {
			currentLayer.backpropagate(delta[i], delta[i-1], learningrate);
			currentLayer = currentLayer.previousLayer;
		}
	}

	private void accumulateHessian(Vector<Double> resultOfCalculation, Vector<Double> target) {
		assert resultOfCalculation != null;
		assert target != null;
		assert layers.size() >= 2;
		assert resultOfCalculation.size() == target.size();

		double[][] delta = new double[layers.size()][];
		for (int i=0; i<layers.size(); ++i) {
			delta[i] = new double[layers.get(i).getNeurons().size()];
		}

		// initial second derivative values of the output layer
		double[] lastDelta = delta[delta.length-1];

		// Every output's second derivative is seeded with 1 regardless of target, which this
		// method only checks in assertions.
		for (int i = 0; i<lastDelta.length; ++i) {
			lastDelta[i] = 1.;
		}

		// perform backpropagation for all layers
		Layer currentLayer = layers.getLast();
		for (int i=layers.size()-1; i>0; --i) {
			currentLayer.backpropagateSecondDerivative(delta[i], delta[i-1]);
			currentLayer = currentLayer.previousLayer;
		}
	}

	/**
	 * Each row holds an image path at index 0 and its target Vector at index 1; a path that cannot
	 * be read is logged and adds a null pattern.
	 */
	public void trainNetwork(Object[][] data, double learningrate, double minLearningrate, double learningrateReductionFactor, int learningrateDecayInterval, int epochCount) {
		List<Vector<Double>> patterns = new LinkedList<Vector<Double>>();
		List<Vector<Double>> targetValues = new LinkedList<Vector<Double>>();

		for (Object[] stringVectorTupel : data) {
			patterns.add(loadPattern((String) stringVectorTupel[0]));
			targetValues.add((Vector<Double>) stringVectorTupel[1]);
		}

		trainNetwork(patterns, targetValues, learningrate, minLearningrate, learningrateReductionFactor, learningrateDecayInterval, epochCount);
	}


	public static Vector<Double> loadPattern(String name) {
		try {
			return NeuralNetworkDigitDecider.imgToVec(ImageIO.read(new File(name)));
		} catch (IOException e) {
			logger.log(Level.SEVERE, "", e);
			return null;
		}
	}

	public void trainNetwork(List<Vector<Double>> currentValueInputs, List<Vector<Double>> targetValues, double learningrate, double minLearningrate, double learningrateReductionFactor, int learningrateDecayInterval, int epochCount) {
		final int LOGGING_INTERVAL = 5000;

		assert currentValueInputs.size() == targetValues.size();

		long epochStart = -1;
		long start = -1;

		Random rand = new Random();

		// pair each input with its target value
		Object[][] samples = new Object[currentValueInputs.size()][2];
		for (int k = 0; k < currentValueInputs.size(); ++k) {
			samples[k][0] = currentValueInputs.get(k);
			samples[k][1] = targetValues.get(k);
		}

		int i = 0;
		double eta = learningrate;
		while (true) {
			// i counts samples across all epochs and l is the position within the current pass, so
			// the end test runs once per pass; with 100 samples and epochCount 3 the loop stops at
			// i = 300. samples.length must be nonzero because it is the divisor.
			int l = i % samples.length;
			if(l == 0) {
				int epoch = i/samples.length + 1;
				if (epochStart != -1) logger.log(Level.FINE, "Epoch duration: "+(System.currentTimeMillis()-epochStart));

				if (epoch > epochCount) {
					break;
				}
				logger.log(Level.FINE, "Starting epoch " + epoch);
				epochStart = System.currentTimeMillis();

				// shuffle samples

				logger.log(Level.FINE, "Shuffling data");
				shuffle(rand, samples);
				logger.log(Level.FINE, "Calculation hessian");

				// The hessian estimate is refreshed after the shuffle in each epoch, before that
				// epoch's first update.
				estimateHessian(samples, rand);
				logger.log(Level.FINE, "Starting backpropatation");

			}

			// Decay also fires at i = 0, so the first update already uses learningrate times the
			// factor; with 0.01, factor 0.5 and minimum 0.001, eta goes 0.005, 0.0025, 0.00125,
			// then stays at 0.001. The interval must be nonzero.
			if (i % learningrateDecayInterval == 0) {
				eta = Math.max(eta * learningrateReductionFactor, minLearningrate);
			}

			if (i % LOGGING_INTERVAL == 0) {
				if (start != -1) logger.log(Level.FINE, "        "+LOGGING_INTERVAL+" iterations duration: "+(System.currentTimeMillis()-start));
				logger.log(Level.FINE, "    Starting backpropagation " + i + " of " + samples.length*epochCount);
				start = System.currentTimeMillis();
			}

			Vector<Double> input = (Vector<Double>) samples[l][0];
			Vector<Double> target = (Vector<Double>) samples[l][1];

			Vector<Double> result = calculate(input);

			backpropagate(result, target, eta);

			++i;
		}
	}

	private void estimateHessian(Object[][] samples, Random rand) {
		for (Layer layer : layers) {
			if (layer.getWeights() != null) {
				for (Weight weight : layer.getWeights()) {
					weight.hessian = 0;
				}
			}
		}

		int cnt = 500;

		for (int i=0;i<cnt; ++i){
			// Samples are drawn with replacement, so some may be used twice and others not at all.
			Object[] sample = samples[rand.nextInt(samples.length)];
			Vector<Double> input = (Vector<Double>) sample[0];
			Vector<Double> target = (Vector<Double>) sample[1];

			Vector<Double> result = calculate(input);

			accumulateHessian(result, target);
		}

		for (Layer layer : layers) {
			if (layer.getWeights() != null) {
				for (Weight weight : layer.getWeights()) {
					// Negative totals are clamped to 0 before averaging over the 500 passes; a
					// total of 250 becomes 0.5 and -3 becomes 0.
					if (weight.hessian < 0.)
						weight.hessian = 0.;
					weight.hessian = weight.hessian / (double)cnt;
				}
			}
		}
	}

	/**
	 * Randomly shuffle the array, in place
	 *
	 * @param rng This can be passed to allow for repeatable results
	 * @param anArray The array to be shuffled
	 */
	private void shuffle(Random rng,
						 Object[] anArray)
	{
		Object tempVal;
		int j;
		for (int i=0; i < anArray.length; i++)
		{
			// swap with a random position in [0, i]
			j = rng.nextInt(i+1);

			tempVal = anArray[j];
			anArray[j] = anArray[i];
			anArray[i] = tempVal;
		}
	}

	public void copyWeights(NeuralNetwork n) {
		for (int i=0; i<layers.size(); ++i) {
			// Layers are matched by position, so n needs at least as many layers as this network,
			// otherwise LinkedList.get throws.
			this.layers.get(i).setWeights(n.layers.get(i).getWeights());
		}
	}

	public void addLayer(Layer layer) {
		layers.add(layer);
	}

	public NetworkTypes getNetworkType() {
		return networkType;
	}

	/****************************************** Factory methods for complete, new neural networks *********************************************/
	static NeuralNetwork buildCalibrationNetwork(NeuralNetwork network) {
		final int l0neuronAmount = 1;

		final int l1neuronAmount = 3;

		final int l2neuronAmount = 5;

		final int l3neuronAmount = 3;

		Random r = new Random();

		Layer l1 = new Layer();
		for (int i=0; i<l0neuronAmount; ++i) {
			l1.addNeuron(new Neuron());
		}

		Layer l2 = new Layer(l1);
		for (int i=0; i<l1neuronAmount; ++i) {
			l2.addNeuron(new Neuron());
		}

		int weightIndex;

		// bias and input weights
		for (int i=0; i<6; ++i) {
			l2.addWeight(randomWeight(r));
		}
		weightIndex = 0;

		l2.getNeurons().get(0).addConnection(Integer.MAX_VALUE, weightIndex++); // bias weight
		l2.getNeurons().get(0).addConnection(0, weightIndex++);
		l2.getNeurons().get(1).addConnection(Integer.MAX_VALUE, weightIndex++); // bias weight
		l2.getNeurons().get(1).addConnection(0, weightIndex++);
		l2.getNeurons().get(2).addConnection(Integer.MAX_VALUE, weightIndex++); // bias weight
		l2.getNeurons().get(2).addConnection(0, weightIndex++);


		Layer l3 = new Layer(l2);
		for (int i=0; i<l2neuronAmount; ++i) {
			l3.addNeuron(new Neuron());
		}
		// connectLayer fully connects, adding a bias plus one weight per previous neuron: 5 × (3 +
		// 1) = 20 weights here and 3 × (5 + 1) = 18 for the output layer.
		connectLayer(l3, r);

		Layer l4 = new Layer(l3);
		for (int i=0; i<l3neuronAmount; ++i) {
			l4.addNeuron(new Neuron());
		}
		connectLayer(l4, r);

		network.addLayer(l1);
		network.addLayer(l2);
		network.addLayer(l3);
		network.addLayer(l4);

		return network;
	}

	static NeuralNetwork buildDigitNetwork(NeuralNetwork network) {
		final int l0neuronAmount = 33 * 33;

		final int l1neuronAmount = 15 * 15 * 6;
		final int l1weightAmount = 5 * 5 * 6 + 6;

		final int l2neuronAmount = 6*6*50;
		final int l2weightAmount = 50 * (25 * 6 + 1);

		final int l3neuronAmount = 100;

		final int l4neuronAmount = 10;

		Random r = new Random();

		Layer l1 = new Layer();
		for (int i=0; i<l0neuronAmount; ++i) {
			l1.addNeuron(new Neuron());
		}

		Layer l2 = new Layer(l1);
		for (int i=0; i<l1neuronAmount; ++i) {
			l2.addNeuron(new Neuron());
		}

		int cnt;

		// shared weights: bias and 5x5 kernel for each of the 6 feature maps
		for (int i=0; i<l1weightAmount; ++i) {
			l2.addWeight(randomWeight(r));
		}

		// active weights
		int[] n = new int[] { 0, 1, 2, 3, 4,
				33, 34, 35, 36, 37,
				66, 67, 68, 69, 70,
				99, 100, 101, 102, 103,
				132, 133, 134, 135, 136 };
		for (int bigI=0; bigI<6; ++bigI) {
			for (int i=0; i<15; ++i) {
				for (int j=0; j<15; ++j) {
					// Each of the 6 feature maps owns a block of 26 weights with the bias first,
					// so map bigI uses weights bigI*26 to bigI*26+25; the 6 blocks fill the 156
					// weights added above.
					cnt = bigI*(25+1);
					Neuron neuron = l2.getNeurons().get(bigI*225+i*15+j);
					neuron.addConnection(Integer.MAX_VALUE, cnt++); // bias weight

					// The 5 by 5 window moves two pixels per output step; for i = j = 14 the base
					// is 28 + 924 = 952, and the last kernel offset 136 reaches pixel 1088, the
					// bottom-right pixel of the 33 by 33 input.
					int base = 2*j + 2 * 33 * i;
					for (int k=0; k<25; ++k) {
						neuron.addConnection(base + n[k], cnt++);
					}
				}
			}
		}

		Layer l3 = new Layer(l2);
		for (int i=0; i<l2neuronAmount; ++i) {
			l3.addNeuron(new Neuron());
		}

		// shared weights of the second convolution layer
		for (int i=0; i<l2weightAmount; ++i) {
			l3.addWeight(randomWeight(r));
		}

		// active weights
		n = new int[] { 0, 1, 2, 3, 4,
				15, 16, 17, 18, 19,
				2*15, 2*15+1, 2*15+2, 2*15+4, 2*15+5,
				3*15, 3*15+1, 3*15+2, 3*15+3, 3*15+4,
				4*15, 4*15+1, 4*15+2, 4*15+3, 4*15+4 };

		for (int bigMap=0; bigMap<50; ++bigMap){
			for (int i=0; i<6; ++i) {
				for (int j=0; j<6; ++j) {
					cnt = bigMap*(25+1);
					int base = 2*j + 2 * 15 * i;
					Neuron neuron = l3.getNeurons().get(bigMap*36+i*6+j);
					neuron.addConnection(Integer.MAX_VALUE, cnt++); // bias weight

					for (int k=0; k< 25; ++k) {
						for (int kernelLayer = 0; kernelLayer < 6; ++kernelLayer) {
							// Each kernel position is repeated across all 6 maps of the previous
							// layer, where pixel p of map m sits at m*225 + p.
							neuron.addConnection(kernelLayer * 15 * 15 + base + n[k], cnt++);
						}
					}
				}
			}
		}

		Layer l4 = new Layer(l3);
		for (int i=0; i<l3neuronAmount; ++i) {
			l4.addNeuron(new Neuron());
		}
		// The hidden layer gets 100 × (1800 + 1) weights and the output layer 10 × (100 + 1).
		connectLayer(l4, r);

		Layer l5 = new Layer(l4);
		for (int i=0; i<l4neuronAmount; ++i) {
			l5.addNeuron(new Neuron());
		}
		connectLayer(l5, r);

		network.addLayer(l1);
		network.addLayer(l2);
		network.addLayer(l3);
		network.addLayer(l4);
		network.addLayer(l5);

		return network;
	}

	private static void connectLayer(Layer networkLayer, Random r) {
		int cnt = 0;
		for (Neuron neuron : networkLayer.getNeurons()) {
			networkLayer.addWeight(randomWeight(r));
			// Weights are numbered per layer in the order they are added, so cnt holds the index
			// of the weight just added for this connection.
			neuron.addConnection(Integer.MAX_VALUE, cnt++);
			for (int i=0; i<networkLayer.previousLayer.getNeurons().size(); ++i) {
				networkLayer.addWeight(randomWeight(r));
				neuron.addConnection(i, cnt++);
			}
		}
	}

	private static double randomWeight(Random r) {
		// Maps nextDouble's [0, 1) onto a uniform weight in [-0.05, 0.05).
		return 0.05 * (2.*r.nextDouble()-1.);
	}

	public enum NetworkTypes {
		DIGIT_RECO_33_PIXELS,
		CALIBRATION_RECO;

		public NeuralNetwork constructNetwork() {
			switch (this) {
				case DIGIT_RECO_33_PIXELS:
					return NeuralNetwork.buildDigitNetwork(new NeuralNetwork(DIGIT_RECO_33_PIXELS));
				case CALIBRATION_RECO:
					return NeuralNetwork.buildCalibrationNetwork(new NeuralNetwork(CALIBRATION_RECO));
			}
			// No current constant reaches this line, since the switch returns for both.
			return null;
		}
	}
}
